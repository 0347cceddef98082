/*
 * Orders pairs by name with String.compareTo, so "a10" sorts before "a2" and uppercase letters
 * before lowercase.
 */
package com.zw.common.util;

import java.util.Comparator;

import org.apache.http.message.BasicNameValuePair;

/**
 *  根据参数名升序排序
*/
public final class NameValuePairSort implements Comparator<BasicNameValuePair>{

	@Override
	public int compare(BasicNameValuePair o1, BasicNameValuePair o2) {
		return o1.getName().compareTo(o2.getName());
	}
}
