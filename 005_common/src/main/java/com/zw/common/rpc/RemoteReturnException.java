/*
 * Unchecked exception for a remote call that returned no data.
 */
package com.zw.common.rpc;

public final class RemoteReturnException extends RuntimeException {
	private static final long serialVersionUID = -7961669638485342399L;

	public RemoteReturnException() {
		super("无数据返回");
	}
	
	/**
	 * Declared to return T so it can stand in a conditional expression, as in RemoteJavaInvoke; it
	 * always throws.
	 */
	public static <T> T throwNewException() {
		throw new RemoteReturnException();
	}
}
