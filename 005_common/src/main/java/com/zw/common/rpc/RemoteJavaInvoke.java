/*
 * Calls a remote service by submitting the url and form pairs through RemoteHttpSumbit, then turns
 * the returned bytes into a value of the stored Type. A null or empty reply raises
 * RemoteReturnException. A reply whose parsed code differs from FindMeJson.SUCCESS_CODE raises
 * RemoteServiceException, which carries the raw bytes.
 */
package com.zw.common.rpc;

import com.zw.common.result.FindMeJson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

class RemoteJavaInvoke {
	private String url;
	private List<BasicNameValuePair> list;
	private Type type;
	public RemoteJavaInvoke(String url,List<BasicNameValuePair> list,Type type) {
		this.url=url;
		this.list=list;
		this.type=type;
	}
	
	public Object invoke() throws IOException{
		byte[] bytes=new RemoteHttpSumbit(url,list).submit();
		return bytes == null || bytes.length == 0 ? 
			RemoteReturnException.throwNewException() : read(bytes);
	}
	
	private Object read(byte[] bytes) {
		FindMeJson json=FindMeJson.parse(bytes);
		return json.getCode().equals(FindMeJson.SUCCESS_CODE) ?
			json.getValue(type) :
			RemoteServiceException.throwRemoteException(bytes,json);
	}
}
