/*
 * Always throw RuntimeException; the generic return type lets calls sit in any value position.
 */
package com.zw.common.util;

public abstract class Throws {
	
	public static <T> T throwNewException(String msg) {
		throw new RuntimeException(msg);
	}
	
	public static <T> T throwNewException(Exception e) {
		throw new RuntimeException(e);
	}

}
