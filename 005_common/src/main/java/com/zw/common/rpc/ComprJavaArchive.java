/*
 * Packs everything under dir into a jar at target whose manifest holds only Manifest-Version 1.0.
 * ComprFileVisitor, given the open stream and the root, walks the tree. The stream, and with it
 * the file, is closed when the walk ends or fails.
 */
package com.zw.common.rpc;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class ComprJavaArchive  {

	public ComprJavaArchive(Path dir, String target) {
		this.dir = dir;
		this.target = target;
	}
	
	protected Path dir;
	protected String target;

	public void compress() throws IOException {
		Manifest man = new Manifest();
		man.getMainAttributes().putValue(Attributes.Name.MANIFEST_VERSION.toString(), "1.0");
		doWork(man);
	}
	
	private void doWork(Manifest man) throws IOException {
		try (JarOutputStream jos = new JarOutputStream(Files.newOutputStream(Paths.get(target)),man);) {
			Files.walkFileTree(dir, new ComprFileVisitor(jos, dir));
		}
	}
	
	
}
