package com.zw.common.rpc.plugin;

import com.zw.common.rpc.ComprJavaArchive;
import com.zw.common.util.HttpClientManager;
import com.zw.common.util.PropertiesUtil;
import com.zw.common.util.StringUtils;
import com.zw.common.util.Throws;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Writes the jar at target as ComprJavaArchive does, then deploys it with a small pom to a Maven
 * repository of a Nexus server (HTTP PUT in the Maven layout, basic authentication). The settings
 * come from nexus.properties (first ${user.dir}, then the classpath): url (the repository address),
 * username, password, groupId, artifactId, version.
 */
public class ComprJavaArchiveForMavenNexus extends ComprJavaArchive {

	private static final String POM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<project xmlns=\"http://maven.apache.org/POM/4.0.0\">\n  <modelVersion>4.0.0</modelVersion>\n"
			+ "  <groupId>%s</groupId>\n  <artifactId>%s</artifactId>\n  <version>%s</version>\n</project>\n";

	public ComprJavaArchiveForMavenNexus(Path dir, String target) {
		super(dir, target);
	}

	@Override
	public void compress() throws IOException {
		// The jar must be on disk first, because the upload reads it from target.
		super.compress();
		Properties p = PropertiesUtil.read(ComprJavaArchiveForMavenNexus.class, "nexus.properties");
		String g = p.getProperty("groupId"), a = p.getProperty("artifactId"), v = p.getProperty("version");
		// Trailing slashes are dropped, so none double. E.g. url ".../releases/", com.zw.demo,
		// calc-api, 1.0.0 gives ".../releases/com/zw/demo/calc-api/1.0.0/calc-api-1.0.0". A
		// missing url or groupId throws NullPointerException here.
		String base = p.getProperty("url").replaceAll("/+$", "") + '/' + g.replace('.', '/') + '/' + a + '/' + v + '/' + a + '-' + v;
		// Basic authentication: "username:password" as UTF-8, then Base64.
		String auth = "Basic " + Base64.encodeBase64String((p.getProperty("username") + ':' + p.getProperty("password")).getBytes(StringUtils.CS_UTF_8));
		// Jar first, then pom. If the jar upload fails, the pom is never sent.
		upload(base + ".jar", new FileEntity(new File(target)), auth);
		upload(base + ".pom", new StringEntity(String.format(POM, g, a, v), StringUtils.CS_UTF_8), auth);
	}

	private void upload(String uri, HttpEntity entity, String auth) throws IOException {
		HttpPut put = new HttpPut(uri);
		put.addHeader("Authorization", auth);
		put.setEntity(entity);
		try (CloseableHttpResponse response = HttpClientManager.getClient().execute(put)) {
			int code = response.getStatusLine().getStatusCode();
			// The body is consumed so the shared client can reuse the connection.
			EntityUtils.consume(response.getEntity());
			// Any status outside 200..299 throws, naming the uri and the code.
			if (code / 100 != 2) {
				Throws.throwNewException("上传失败:" + uri + "," + code);
			}
		}
	}
}
