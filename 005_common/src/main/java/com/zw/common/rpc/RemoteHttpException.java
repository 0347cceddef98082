/*
 * Unchecked exception for failed remote calls; throwNewException always throws, and its generic
 * return type lets it be used as an expression of any type.
 */
package com.zw.common.rpc;

public class RemoteHttpException extends RuntimeException {

	private static final long serialVersionUID = -4545083181953372443L;
	
	public RemoteHttpException(String msg) {
		super(msg);
	}
	
	public static <T> T throwNewException(String msg) {
		throw new RemoteHttpException(msg);
	}

}
