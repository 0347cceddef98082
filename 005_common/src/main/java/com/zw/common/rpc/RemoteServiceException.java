/*
 * Unchecked exception for a failed remote reply. It can hold the parsed FindMeJson, whose code,
 * prompt and message the getters expose.
 */
package com.zw.common.rpc;

import com.zw.common.result.FindMeJson;
import com.zw.common.util.StringUtils;

public class RemoteServiceException extends RuntimeException{
	private static final long serialVersionUID = -3815818239991851535L;
	private FindMeJson json;
	
	public RemoteServiceException(String msg) {
		super(msg);
	}
	
	/**
	 * The message is the raw reply decoded as UTF-8, so the full response text appears in logs and
	 * stack traces.
	 */
	public RemoteServiceException(byte[] bytes,FindMeJson json) {
		super(new String(bytes,StringUtils.CS_UTF_8));
		this.json=json;
	}
	
	public String getCode() {
		return json.getCode();
	}
	
	public String getPrompt() {
		return json.getPrompt();
	}
	
	public String getDescription() {
		return json.getMessage();
	}
	
	/**
	 * True only when the exception was built from a reply, because the message-only constructor
	 * leaves json null and every getter reads from json.
	 */
	public boolean canReadCont() {
		return json != null;
	}
	
	public static <T> T throwRemoteException(String msg) {
		throw new RemoteServiceException(msg);
	}
	
	static <T> T throwRemoteException(byte[] bytes,FindMeJson json) {
		throw new RemoteServiceException(bytes,json);
	}
}
