/*
 * Creates JDK proxies for remote interfaces, taking the base URI from rpc.properties. The file is
 * read once and kept as a set of prefix-to-URI entries. invoke(Class) picks an entry whose key
 * begins the interface's canonical name; for example, the key com.zw.user matches
 * com.zw.user.UserAction.
 */
package com.zw.common.rpc;

import com.zw.common.util.PropertiesUtil;

import java.lang.reflect.Proxy;
import java.util.AbstractMap;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

public class RemoteJavaClient {
	
	private volatile static Set<AbstractMap.SimpleEntry<String, String>> set;
	
	public static <T> T invoke(Class<T> c) throws ClassNotFoundException {
		start();
		String name = c.getCanonicalName();
		// If no key matches, get() throws NoSuchElementException. If several match, which one is
		// chosen depends on the set's iteration order.
		return invoke(set.stream().filter(e -> name.startsWith(e.getKey())).findFirst().get().getValue(), c);
	}

	private static void start() {
		// The volatile field lets other threads see the finished set, and the inner check stops a
		// second load.
		if (null == set) {
			synchronized (RemoteJavaClient.class) {
				if (null == set) {
					start(PropertiesUtil.read(RemoteJavaClient.class, "rpc.properties"));
				}
			}
		}
	}

	private static void start(Properties p) {
		set = p.entrySet().stream().map(e -> new AbstractMap.SimpleEntry<>((String) e.getKey(), (String) e.getValue())).collect(Collectors.toSet());
	}
	
	public static <T> T invoke(String uri, Class<T> c) throws ClassNotFoundException {
		return (T) Proxy.newProxyInstance(c.getClassLoader(), new Class[] {c}, new RemoteJavaHandler(uri));
	}
	
}
