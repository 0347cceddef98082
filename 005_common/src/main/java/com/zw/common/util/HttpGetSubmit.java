/*
 * Sends a GET with the form pairs as an encoded query string and returns the response body; the
 * POST and multipart variants build on it. submit builds the request, setConfig applies the
 * timeouts and calls the overridable addHeader, and executes runs the request on the shared client
 * from HttpClientManager. The body is copied in chunks of size bytes. Null comes back for any
 * status other than 200 or when the response has no entity. Subclasses override submit and
 * addHeader and reuse the rest.
 */
package com.zw.common.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpGetSubmit {
	protected static final String BROWSER="Mozilla/5.0";
	/**
	 * Timeouts are in milliseconds, 30 seconds by default, and are read into a RequestConfig on
	 * every submit, so setters must run before submit to take effect.
	 */
	protected int socketTimeout=30000;
	protected int connectTimeout=30000;
	protected List<BasicNameValuePair> list;
	protected Charset charset;
	protected String uri;
	/**
	 * Length of the buffer used both for body bytes and for encoded query chars; it sets only the
	 * chunk length, not any limit on total size.
	 */
	protected int size=64;
	
	/**
	 * @param uri http://localhost:8080/
	 * @param charset
	 * 不支持对Map或List集合转化
	 */
	public HttpGetSubmit(String uri,Charset charset,List<BasicNameValuePair> list) {
		this.uri=uri;
		this.charset=charset;
		this.list=list;
	}

	/**
	 * @param uri http://localhost:8080/
	 * @param charset
	 */
	public HttpGetSubmit(String uri,Charset charset,BasicNameValuePair... pairs) {
		// A null or empty varargs array stores a null list, so isEmpty is true and no query string
		// is appended.
		this(uri,charset,pairs == null || pairs.length == 0 ? null : Arrays.asList(pairs));
	}
	
	public byte[] submit() throws IOException {
		// Pairs a=1 and b="x y" give uri?a=1&b=x+y; with no pairs the uri is used as is.
		final HttpGet get=isEmpty() ? new HttpGet(uri) : new HttpGet(uri+"?"+getEncodeValue());
		setConfig(get,charset);
		return executes(HttpClientManager.getClient(),get);
	}
	
	protected void setConfig(HttpRequestBase request,Charset charset) {
		request.setConfig(RequestConfig.custom()
				.setSocketTimeout(socketTimeout)
				.setConnectTimeout(connectTimeout)
				.build());
		// Headers are added after the timeouts, so a subclass changes headers by overriding
		// addHeader alone.
		addHeader(request);
	}
	
	protected void addHeader(HttpRequestBase request) {
		request.addHeader("User-Agent",BROWSER);
	}
	
	protected byte[] executes(CloseableHttpClient client,HttpUriRequest request) throws IOException {
		// try-with-resources closes the response once it has been read, which releases its pooled
		// connection.
		try(final CloseableHttpResponse response=client.execute(request)){
			return validate(response) ? read(response) : null;
		}
	}
	
	protected boolean validate(CloseableHttpResponse response) {
		final StatusLine line;
		// line is assigned inside the expression so the status line is fetched only when the
		// response is not null and then checked for 200.
		return response != null && (line=response.getStatusLine()) != null && line.getStatusCode() == HttpStatus.SC_OK;
	}
	
	protected byte[] read(CloseableHttpResponse response) throws IOException {
		final HttpEntity entity=response.getEntity();
		return entity == null ? null : read(entity);
	}
	
	protected byte[] read(HttpEntity entity) throws IOException {
		try(final InputStream in=entity.getContent()){
			return read(in,new ByteArrayOutputStream());
		}
	}
	
	/**
	 * Copies until read returns -1; the output stream grows as needed.
	 */
	protected byte[] read(InputStream in,ByteArrayOutputStream out) throws IOException {
		final byte[] buffer=new byte[size];
		int read;
		while((read=in.read(buffer)) != -1)
			out.write(buffer, 0, read);
		return out.toByteArray();
	}
	
	public boolean isEmpty() {
		return list == null || list.isEmpty();
	}
	
	/**
	 * UrlEncodedFormEntity encodes the pairs in the given charset, and its content is read back as
	 * text to form the query string.
	 */
	public String getEncodeValue() throws IOException {
		try(final BufferedReader in=new BufferedReader(new InputStreamReader(new UrlEncodedFormEntity(list,charset).getContent(), charset))){
			return getEncodeValue(in,new StringBuilder());
		}
	}
	
	private String getEncodeValue(BufferedReader in,StringBuilder sb) throws IOException {
		final char[] buffer=new char[size];
		int read;
		while((read=in.read(buffer)) != -1)
			sb.append(buffer, 0, read);
		return sb.toString();
	}
	
	public HttpGetSubmit setSocketTimeout(int socketTimeout) {
		this.socketTimeout=socketTimeout;
		return this;
	}

	public HttpGetSubmit setConnectTimeout(int connectTimeout) {
		this.connectTimeout=connectTimeout;
		return this;
	}

	public HttpGetSubmit setSize(int size) {
		this.size=size;
		return this;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public int getSize() {
		return size;
	}
	
	public String getUri() {
		return uri;
	}
	
	public Charset getCharset() {
		return charset;
	}
}
