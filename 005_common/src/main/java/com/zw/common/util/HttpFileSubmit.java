/*
 * Sends a multipart POST that carries text pairs and files. Files are gathered with addFile or
 * addFiles before submit. submit applies the timeouts, adds each pair as a text/plain part in the
 * charset, adds each file as a binary part, and runs the request on the shared client. It returns
 * the body only for HTTP 200 and null otherwise.
 */
package com.zw.common.util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

public class HttpFileSubmit extends HttpPostSubmit{
	private LinkedList<HttpFileValue> files;
	
	/**
	 * @param uri http://localhost:8080/
	 * @param charset
	 */
	public HttpFileSubmit(String uri,Charset charset,BasicNameValuePair... pairs) {
		super(uri, charset, pairs);
	}
	
	/**
	 * @param uri http://localhost:8080/
	 * @param charset
	 */
	public HttpFileSubmit(String uri,Charset charset,List<BasicNameValuePair> list) {
		super(uri, charset, list);
	}

	@Override
	public byte[] submit() throws IOException {
		HttpPost post=new HttpPost(uri);
		setConfig(post,charset);
		return sumbit(MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE),post);
	}
	
	//文本参数、文件、编码、超时时间
	private byte[] sumbit(MultipartEntityBuilder builder,HttpPost post) throws IOException {
		setText(builder);
		setFile(builder);
		// Text parts are added before file parts, so they come first in the body.
		post.setEntity(builder.setCharset(charset).build());
		return executes(HttpClientManager.getClient(),post);
	}
	
	private void setText(MultipartEntityBuilder builder) {
		if(list != null && !list.isEmpty()) 
			for(BasicNameValuePair p : list) 
				builder.addTextBody(p.getName(), p.getValue(), ContentType.create("text/plain", charset));
	}
	
	/**
	 * Throws RuntimeException when no file was added, so the request is never sent without files.
	 */
	private void setFile(MultipartEntityBuilder builder) {
		if(files != null && !files.isEmpty()) 
			for(HttpFileValue f : files)
				builder.addBinaryBody(f.getName(),f.getFile());
		else
			throw new RuntimeException("未添加上传文件");
	}
	
	/**
	 * Adds no headers, so neither the User-Agent nor the form-urlencoded Content-Type from the
	 * parents is set, and the multipart entity supplies its own content type and boundary.
	 */
	@Override
	protected void addHeader(HttpRequestBase request) {}
	
	/**
	 * Creates the file list on first use; a null value throws NullPointerException.
	 */
	public HttpFileSubmit addFile(HttpFileValue value) {
		init();
		files.add(Objects.requireNonNull(value));
		return this;
	}
	
	/**
	 * A null array throws NullPointerException; values are appended in the order given.
	 */
	public HttpFileSubmit addFiles(HttpFileValue... values) {
		init();
		for(HttpFileValue f : Objects.requireNonNull(values))
			files.add(f);
		return this;
	}
	
	private void init() {
		if(files == null)
			files=new LinkedList<>();
	}
	
	/**
	 * Covariant overrides return HttpFileSubmit, so chained calls keep the subclass type.
	 */
	@Override
	public HttpFileSubmit setSocketTimeout(int socketTimeout) {
		super.setSocketTimeout(socketTimeout);
		return this;
	}

	@Override
	public HttpFileSubmit setConnectTimeout(int connectTimeout) {
		super.setConnectTimeout(connectTimeout);
		return this;
	}
}
