/*
 * Runs a loopback HTTP server that answers each request with its method, raw query and body, then
 * drives the GET, form POST and multipart helpers against it and compares the echoed text. The
 * server lives for the whole class; every helper decodes with UTF-8, as does the text method here.
 */
package com.zw.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.http.message.BasicNameValuePair;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The HTTP helpers against a loopback server that echoes the method, the query and the body (404 under /missing). */
class HttpSubmitTest {
	static HttpServer echo;
	static String url;

	@BeforeAll
	static void start() throws Exception {
		echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", ex -> {
			try (InputStream in = ex.getRequestBody()) {
				// First line is the method and raw query, which prints as null when the URL has
				// none; the body follows after the newline.
				byte[] body = (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + "\n"
						+ new String(in.readAllBytes(), StringUtils.CS_UTF_8)).getBytes(StringUtils.CS_UTF_8);
				// The status is chosen by path only, so any path but /missing answers 200.
				ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
				ex.getResponseBody().write(body);
			}
			// Closing the exchange ends the response so the client sees the full body.
			ex.close();
		});
		echo.start();
		url = "http://127.0.0.1:" + echo.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		echo.stop(0);
	}

	static String text(byte[] bytes) {
		return new String(bytes, StringUtils.CS_UTF_8);
	}

	@Test
	void getPostAndMultipart(@TempDir Path tmp) throws Exception {
		BasicNameValuePair a = new BasicNameValuePair("a", "1"), b = new BasicNameValuePair("b", "x y");
		// Pairs go into the query for GET, with the space in x y form-encoded as a plus.
		assertEquals("GET a=1&b=x+y\n", text(new HttpGetSubmit(url + "/q", StringUtils.CS_UTF_8, a, b).submit()));
		// POST sends the pairs as a form body, so the query is null and the same encoded pairs
		// appear on the second line.
		assertEquals("POST null\na=1&b=x+y", text(new HttpPostSubmit(url + "/f", StringUtils.CS_UTF_8, a, b).submit()));
		// A 404 answer makes submit return null rather than the body.
		assertNull(new HttpGetSubmit(url + "/missing", StringUtils.CS_UTF_8).submit());
		Path file = Files.writeString(tmp.resolve("note.txt"), "file body");
		// Plain pairs and files go into one multipart body; each part is checked by its header and
		// content.
		String multipart = text(new HttpFileSubmit(url + "/u", StringUtils.CS_UTF_8, a)
				.addFile(new HttpFileValue("upload", file.toFile())).submit());
		// A text part has its name header, a blank line, the value, then CRLF.
		assertTrue(multipart.contains("name=\"a\"\r\n\r\n1\r\n"), multipart);
		// A file part also carries the file's own name as filename.
		assertTrue(multipart.contains("name=\"upload\"; filename=\"note.txt\""), multipart);
		assertTrue(multipart.contains("file body"), multipart);
	}

	@Test
	void clientWorksAfterClose() throws Exception {
		new HttpGetSubmit(url, StringUtils.CS_UTF_8).submit();
		// After the shared client is closed, the next submit still gets an answer, so the helpers
		// do not depend on a client that outlived a close.
		HttpClientManager.close();
		assertEquals("GET null\n", text(new HttpGetSubmit(url, StringUtils.CS_UTF_8).submit()));
	}

	@Test
	void multipartTextUsesTheGivenCharset(@TempDir Path tmp) throws Exception {
		Path file = Files.writeString(tmp.resolve("f.txt"), "x");
		String multipart = text(new HttpFileSubmit(url, StringUtils.CS_UTF_8, new BasicNameValuePair("name", "名字"))
				.addFile(new HttpFileValue("f", file.toFile())).submit());
		// The Chinese value must come through intact, which it only does if the part is written in
		// the given UTF-8.
		assertTrue(multipart.contains("\r\n\r\n名字\r\n"), multipart);
	}
}
