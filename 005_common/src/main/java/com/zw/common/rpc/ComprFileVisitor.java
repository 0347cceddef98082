package com.zw.common.rpc;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * Writes each file under root into the jar, named by its path relative to root with '/'
 * separators.
 */
public class ComprFileVisitor extends SimpleFileVisitor<Path> {

	public ComprFileVisitor(JarOutputStream jos, Path root) {
		this.jos = jos;
		this.root = root;
	}
	
	private JarOutputStream jos;
	private Path root;

	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
		// Jar entry names must use '/'. On Windows relativize gives '\' separators, so they are
		// replaced.
		jos.putNextEntry(new JarEntry(root.relativize(file).toString().replace('\\', '/')));
		Files.copy(file, jos);
		// Ends this file's entry, so the next putNextEntry starts a new one while jos stays open.
		jos.closeEntry();
		return FileVisitResult.CONTINUE;
	}
}
