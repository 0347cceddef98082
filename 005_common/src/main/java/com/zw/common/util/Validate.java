/*
 * Builds MD5 signatures by appending values then the key, returned as unpadded URL-safe Base64 or
 * lowercase hex.
 */
package com.zw.common.util;

import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.message.BasicNameValuePair;

public final class Validate{

	public static String getSignBase64(String key,String...params) {
		// A 16-byte MD5 digest encodes to 22 characters here, against 32 from the hex variant.
		return Base64.encodeBase64URLSafeString(DigestUtils.md5(assembly(key,params)));
	}
	
	public static String getSignBase64(String key,List<BasicNameValuePair> list) {
		return Base64.encodeBase64URLSafeString(DigestUtils.md5(assembly(key,list)));
	}
	
	public static String getSignHex(String key,String...params) {
		return DigestUtils.md5Hex(assembly(key,params));
	}
	
	public static String getSignHex(String key,List<BasicNameValuePair> list) {
		return DigestUtils.md5Hex(assembly(key,list));
	}
	
	/**
	 * Order matters: params "a","b" with key "k" give "abk"; a null param appends "null".
	 */
	public static String assembly(String key,String...params) {
		StringBuilder sb=new StringBuilder();
		for(String s:params)
			sb.append(s);
		sb.append(key);
		return sb.toString();
	}
	
	/**
	 * Only pair values are used and names are ignored, so list order alone fixes the signature.
	 */
	public static String assembly(String key,List<BasicNameValuePair> list) {
		StringBuilder sb=new StringBuilder();
		for(BasicNameValuePair pair:list)
			sb.append(pair.getValue());
		sb.append(key);
		return sb.toString();
	}
	
}
