/*
 * Posts form parameters in UTF-8 through HttpPostSubmit and returns the response body only for
 * HTTP 200, raising RemoteHttpException carrying the URI otherwise.
 */
package com.zw.common.rpc;

import com.zw.common.util.HttpPostSubmit;
import com.zw.common.util.StringUtils;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;

class RemoteHttpSumbit extends HttpPostSubmit {

	public RemoteHttpSumbit(String uri, List<BasicNameValuePair> list) {
		super(uri, StringUtils.CS_UTF_8, list);
		// These are set after the super constructor has run, so the 120000 values replace whatever
		// it assigned.
		super.connectTimeout = 120000;
		super.socketTimeout = 120000;
	}

	@Override
	protected byte[] executes(CloseableHttpClient client, HttpUriRequest request) throws IOException {
		// try-with-resources closes the response once its body has been read.
		try (CloseableHttpResponse response = client.execute(request);) {
			return read(response);
		}
	}

	@Override
	protected byte[] read(CloseableHttpResponse response) throws IOException {
		StatusLine line;
		// A missing response or status line raises an exception with a fixed suffix. Any code
		// other than 200, for example 404, raises one with the message uri,404.
		return (response == null || (line = response.getStatusLine()) == null) ? 
				RemoteHttpException.<byte[]>throwNewException(super.uri + ",未知异常") : 
				line.getStatusCode() == HttpStatus.SC_OK ? 
						super.read(response) : 
						RemoteHttpException.<byte[]>throwNewException(super.uri + "," + line.getStatusCode());
	}
	

}
