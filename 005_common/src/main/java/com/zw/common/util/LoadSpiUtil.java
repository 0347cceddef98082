/*
 * Returns the first provider that ServiceLoader finds for the given service type. When there is
 * none, it passes a failure message naming the class to Throws.throwNewException.
 */
package com.zw.common.util;

import java.util.Iterator;
import java.util.ServiceLoader;

public class LoadSpiUtil {
	public static<T> T loadClass(Class<T> c) {
		ServiceLoader<T> loader=ServiceLoader.load(c);
		Iterator<T> it=loader.iterator();
		return it.hasNext() ? it.next() : Throws.throwNewException("加载SPI失败:"+c);
	}
}
