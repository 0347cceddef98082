/*
 * Collects the classes of a package and its sub-packages from each class-path location that the
 * context class loader reports for the package path, whether a folder or a jar. The results go
 * into one insertion-ordered set, so a class found in two locations appears once. Any I/O, URL or
 * class-loading failure is rethrown as an unchecked exception.
 */
package com.zw.common.util;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds the classes of a package (sub-packages included) in the class folders and jars of the
 * class path. The classes are loaded without being initialised.
 */
public class ClassUtil {
	
	public static Set<Class<?>> getClasses(String packageName) {
		Set<Class<?>> set = new LinkedHashSet<>();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		String path = packageName.replace('.', '/');
		try {
			// getResources returns one URL for each class-path entry that contains the package
			// folder.
			Enumeration<URL> urls = loader.getResources(path);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				// URLs with protocols other than jar and file are skipped.
				if ("jar".equals(url.getProtocol())) {
					addJar(set, loader, ((JarURLConnection) url.openConnection()).getJarFile(), path);
				} else if ("file".equals(url.getProtocol())) {
					addDir(set, loader, new File(url.toURI()), packageName);
				}
			}
		} catch (IOException | ClassNotFoundException | URISyntaxException e) {
			throw new RuntimeException(e);
		}
		return set;
	}
	
	private static void addJar(Set<Class<?>> set, ClassLoader loader, JarFile jar, String path) throws ClassNotFoundException {
		Enumeration<JarEntry> entries = jar.entries();
		while (entries.hasMoreElements()) {
			String name = entries.nextElement().getName();
			// Jar entries are matched by prefix, which takes in sub-packages too; the 6 characters
			// removed are ".class".
			if (name.startsWith(path + '/') && name.endsWith(".class")) {
				set.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
			}
		}
	}
	
	private static void addDir(Set<Class<?>> set, ClassLoader loader, File dir, String packageName) throws ClassNotFoundException {
		File[] files = dir.listFiles();
		// listFiles returns null when the folder cannot be read, and that case is treated as an
		// empty folder.
		for (File f : files == null ? new File[0] : files) {
			String name = f.getName();
			if (f.isDirectory()) {
				addDir(set, loader, f, packageName + '.' + name);
			} else if (name.endsWith(".class")) {
				set.add(Class.forName(packageName + '.' + name.substring(0, name.length() - 6), false, loader));
			}
		}
	}
}
