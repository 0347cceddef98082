/*
 * Holds one lazily built, process-wide HttpClient over a static connection pool capped at 200
 * connections, 20 per route. getClient creates the client on first use with double-checked locking
 * on the volatile field. close shuts the client and clears the field, so the next getClient builds
 * a fresh client on the same pool. The HTTP submit classes take their client from here.
 */
package com.zw.common.util;

import java.io.IOException;

import org.apache.http.client.config.CookieSpecs;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.util.PublicSuffixMatcher;
import org.apache.http.conn.util.PublicSuffixMatcherLoader;
import org.apache.http.cookie.CookieSpecProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.cookie.DefaultCookieSpecProvider;
import org.apache.http.impl.cookie.RFC6265CookieSpecProvider;

public final class HttpClientManager {
	public static final PoolingHttpClientConnectionManager POOLING_MANAGER=new PoolingHttpClientConnectionManager();
	private static volatile CloseableHttpClient client;
	
	static{
		POOLING_MANAGER.setMaxTotal(200);
		POOLING_MANAGER.setDefaultMaxPerRoute(20);
	}
	
	/**
	 * Registers the default cookie spec and the RFC 6265 spec, both checking cookie domains
	 * against the default public suffix list.
	 */
	private static Registry<CookieSpecProvider> getCookieRegistry() {
		final PublicSuffixMatcher matcher=PublicSuffixMatcherLoader.getDefault();
		return RegistryBuilder.<CookieSpecProvider>create()
				.register(CookieSpecs.DEFAULT, new DefaultCookieSpecProvider(matcher))
				.register(CookieSpecs.STANDARD, new RFC6265CookieSpecProvider(matcher))
				.build();
	}
	
	public static CloseableHttpClient getClient() {
		if(client == null){
			synchronized(HttpClientManager.class){
				if(client == null){
					// Marking the manager shared keeps a client close from shutting down the
					// static pool, which later clients reuse.
					client=HttpClients.custom()
							.setDefaultCookieSpecRegistry(getCookieRegistry())
							.setConnectionManager(POOLING_MANAGER)
							.setConnectionManagerShared(true)
							.build();
				}
			}
		}
		return client;
	}
	
	/**
	 * Synchronized on the class, the same lock getClient builds under, so closing and creating
	 * never interleave. If close throws, the field stays set and the IOException comes back
	 * wrapped in RuntimeException.
	 */
	public static synchronized void close(){
		if(client != null){
			try {
				client.close();
				client=null;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
