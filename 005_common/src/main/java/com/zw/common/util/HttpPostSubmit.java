/*
 * Sends the pairs as a form-urlencoded POST body instead of a query string, reusing timeouts, body
 * reading and client handling from HttpGetSubmit. Besides the inherited User-Agent, it adds a
 * Content-Type header built from TYPE and the charset name.
 */
package com.zw.common.util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

public class HttpPostSubmit extends HttpGetSubmit{
	protected static final String TYPE="application/x-www-form-urlencoded;text/html;charset=";

	/**
	 * @param uri http://localhost:8080/
	 * @param charset
	 * 不支持对Map集合转化
	 */
	public HttpPostSubmit(String uri,Charset charset,List<BasicNameValuePair> list) {
		super(uri, charset, list);
	}
	
	/**
	 * @param uri http://localhost:8080/
	 * @param charset
	 */
	public HttpPostSubmit(String uri,Charset charset,BasicNameValuePair... pairs) {
		super(uri,charset,pairs);
	}
	
	@Override
	public byte[] submit() throws IOException {
		HttpPost post=new HttpPost(uri);
		setConfig(post,charset);
		// With no pairs the POST is sent with no body.
		if(list != null && !list.isEmpty())
			post.setEntity(new UrlEncodedFormEntity(list,charset));
		return executes(HttpClientManager.getClient(),post);
	}
	
	@Override
	protected void addHeader(HttpRequestBase request) {
		super.addHeader(request);
		// With UTF-8 the header reads application/x-www-form-urlencoded;text/html;charset=UTF-8.
		request.addHeader("Content-Type",TYPE+charset.displayName());
	}
	
	/**
	 * Covariant overrides keep chained calls typed as HttpPostSubmit.
	 */
	@Override
	public HttpPostSubmit setSocketTimeout(int socketTimeout) {
		super.setSocketTimeout(socketTimeout);
		return this;
	}

	@Override
	public HttpPostSubmit setConnectTimeout(int connectTimeout) {
		super.setConnectTimeout(connectTimeout);
		return this;
	}
}
