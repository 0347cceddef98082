/*
 * Compiles every .java file found under a directory with the JDK's system compiler, putting that
 * same directory on the class path and keeping parameter names through -parameters. The public
 * build() goes through three private overloads, so the file manager and the Files.walk stream are
 * opened in turn and both are closed by try-with-resources after the compile task ends. Success
 * returns null. A failed compile hands the compiler's text output to Throws.throwNewException.
 */
package com.zw.common.rpc;

import com.zw.common.util.StringUtils;
import com.zw.common.util.Throws;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public class BuildJavaClass {
	
	public BuildJavaClass(String dir) {
		this.dir = dir;
	}
	
	/**
	 * Root of the tree to compile and also the class path, so the sources can refer to class files
	 * already placed in it.
	 */
	private String dir;
	private Pattern source = Pattern.compile("\\S+?\\.java");
	private Matcher matcher;
	
	
	public Void build() throws IOException{
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		// getSystemJavaCompiler returns null on a runtime without the compiler, so this is checked
		// before anything is opened.
		if(compiler == null) {
			return Throws.throwNewException("请检查JDK环境变量（eclipse请指定JRE System Library为JDK）");
		}
		return build(compiler);
	}
	
	private Void build(JavaCompiler compiler) throws IOException {
		try (StandardJavaFileManager man = compiler.getStandardFileManager(new DiagnosticCollector<>(),
																		  Locale.CHINA,
																		  StringUtils.CS_UTF_8);) {
			return build(compiler, man, Arrays.asList("-cp", dir, "-parameters"));
		}
	}
	
	private Void build(JavaCompiler compiler, StandardJavaFileManager man, Iterable<String> options) throws IOException {
		try (Stream<Path> path = Files.walk(Paths.get(dir));) {
			return build(compiler, man, options, path);
		}
	}
	
	private Void build(JavaCompiler compiler, StandardJavaFileManager man, Iterable<String> options, Stream<Path> path) throws IOException {
		StringWriter sw = new StringWriter();
		return compiler.getTask(sw, man, null, options, null, javaFiles(man, path)).call() ?
				null :
				Throws.throwNewException(sw.toString());
	}
	
	private Iterable<? extends JavaFileObject> javaFiles(StandardJavaFileManager man, Stream<Path> path) {
		return man.getJavaFileObjects(path.filter(p -> !Files.isDirectory(p) && isJava(p))
										  .map(p -> p.toFile())
										  .toArray((int f) -> new File[f]));
	}
	
	public boolean isJava(Path path) {
		Path file = path.getFileName();
		String name = (file == null) ? path.toString() : file.toString();
		// The matcher is created on the first call and reset for each later name, so it is state
		// shared by calls on this instance. matches() needs the whole name to be non-blank
		// characters ending in .java: Foo.java passes, but Foo.java.bak and My Foo.java do not.
		return (matcher = (matcher == null) ? source.matcher(name) : matcher.reset(name)).matches();
	}

}
