/*
 * HashMap whose add puts an entry and returns the map itself, so several puts can be chained.
 */
package com.zw.common.util;

import java.util.HashMap;

public class ChainHashMap<K,V> extends HashMap<K,V>{
	private static final long serialVersionUID = -5365284204370928209L;

	public ChainHashMap<K,V> add(K k,V v){
		put(k, v);
		return this;
	}
}
