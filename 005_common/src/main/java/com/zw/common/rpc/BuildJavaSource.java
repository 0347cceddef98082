/*
 * Writes, for each listed class, a Java interface source with the same package and simple name
 * that declares the class's public, non-synthetic declared methods. Types come from reflection.
 * Parameter names are read with javassist from the LocalVariableTable of the class file, so the
 * classes must be compiled with that table. Each method is followed by a String constant holding
 * its remote path, which RemoteJavaHandler reads at call time. One StringBuilder per class
 * collects the header, the methods and the closing brace, and output then writes it to
 * dir/package/Name.java.
 */
package com.zw.common.rpc;

import com.zw.common.util.DisposeException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.stream.Stream;

import javassist.ClassClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.NotFoundException;
import javassist.bytecode.LocalVariableAttribute;

public class BuildJavaSource {

	private final static String PACKAGE = "package ";
	private final static String INTERFACE = "public interface ";
	private final static String SPACE = " ";
	private final static String JAVA = ".java";
	private final static String _STRING = "String ";
	
	public BuildJavaSource(String dir, LinkedList<Class<?>> list) {
		this.dir = dir;
		this.list = list;
	}
	
	private String dir;
	private LinkedList<Class<?>> list;
	/**
	 * Shared across all classes. The true argument adds the system class path, and each class's
	 * own ClassClassPath is appended before that class is looked up.
	 */
	private ClassPool pool = new ClassPool(true);
	
	public void build() {
		list.forEach(c -> build(c, c.getDeclaredMethods()));
	}
	
	private void build(Class<?> c, Method[] arr) {
		// A class with no declared methods gets no file.
		if (arr.length > 0) {
			pool.appendClassPath(new ClassClassPath(c));
			build(c, arr, c.getPackage().getName(), c.getSimpleName());
		}
	}
	
	private Void build(Class<?> c, Method[] arr, String p, String name) {
		// A lambda here cannot throw checked exceptions, so the NotFoundException and IOException
		// from doWork go through DisposeException.throwCatchError.
		DisposeException.throwCatchError(() -> doWork(p, name, arr, pool.get(c.getCanonicalName()), getHead(p, name)));
		return null;
	}
	
	private StringBuilder getHead(String p, String name) {
		return new StringBuilder(PACKAGE)
			.append(p)
			.append(";\n\n")
			.append(INTERFACE)
			.append(name)
			.append("{\n\n");
	}
	
	private void doWork(String p, String name, Method[] arr, CtClass c, StringBuilder head) throws IOException {
		Arrays.stream(arr).filter(m -> Modifier.isPublic(m.getModifiers()) && !m.isSynthetic())
						  .forEach(m -> DisposeException.throwCatchError(() -> doWork(head, m, c)));
		output(new StringBuilder(String.valueOf(dir))
			.append(p.replace('.', '/'))
			.append(File.separatorChar)
			.toString(), name, head.append('}').toString());
	}

	private void doWork(StringBuilder sb, Method m, CtClass c) throws NotFoundException {
		// For public User find(String id, int[] ids) in class com.x.UserAction, this writes
		// com.x.User find(java.lang.String id,int[] ids); followed by String
		// find_String_intArray="/UserAction/find";
		sb.append(m.getGenericReturnType().getTypeName())
		  .append(SPACE)
		  .append(m.getName());
		doWork(sb, m, c, m.getParameterTypes());
	}

	private void doWork(StringBuilder sb, Method m, CtClass c, Class<?>[] arr) throws NotFoundException {
		// With no parameters, no local variable lookup is done. assembly returns the same builder,
		// so the reassignment just lets one expression cover both cases.
		sb = (arr.length == 0) ? sb.append("();\n\n") : assembly(sb, m, c, arr);
		target(sb, m, c, Arrays.stream(arr));
	}
	
	private StringBuilder assembly(StringBuilder sb, Method m, CtClass c, Class<?>[] arr) throws NotFoundException {
		sb.append('(');
		assembly(sb, getLocalVariable(c, Arrays.stream(arr), m.getName()), m.getParameters());
		return sb;
	}

	private void assembly(StringBuilder sb, LocalVariableAttribute attr, Parameter[] arr) {
		for (int i = 0; i < arr.length; i++) {
			// slot 0 of the local variable table holds "this", except in static methods
			sb.append(arr[i].getParameterizedType().getTypeName())
			  .append(SPACE)
			  .append(attr.variableName(i + (Modifier.isStatic(arr[i].getDeclaringExecutable().getModifiers()) ? 0 : 1)))
			  .append((i == arr.length -1) ? ");\n\n" : ',');
		}
	}

	private LocalVariableAttribute getLocalVariable(CtClass c, Stream<Class<?>> stream, String name) throws NotFoundException {
		// The javassist method is matched by name and by parameter CtClasses, and getOrNull gives
		// null for a type the pool cannot find. getAttribute returns null when the class was
		// compiled without local variable info.
		return (LocalVariableAttribute) c.getDeclaredMethod(name, stream.map(v -> pool.getOrNull(v.getName())).toArray(i -> new CtClass[i]))
										 .getMethodInfo()
										 .getCodeAttribute()
										 .getAttribute("LocalVariableTable");
	}

	/**
	 * The constant is named after the method plus each parameter's simple name ("[]" written as
	 * "Array"), for example find(String,int[]) gives find_String_intArray. RemoteJavaHandler looks
	 * the field up by this same name.
	 */
	private void target(StringBuilder sb, Method m, CtClass c, Stream<Class<?>> arr) {
		sb.append(_STRING)
		  .append(m.getName());
		arr.forEach(o -> sb.append('_').append(o.getSimpleName().replace("[]", "Array")));
		sb.append('=');
		target(sb, m, c, m.getDeclaredAnnotation(RemoteJavaMethod.class));
	}

	private void target(StringBuilder sb, Method m, CtClass c, RemoteJavaMethod r) {
		(null == r ? sb.append("\"/").append(c.getSimpleName()).append('/').append(m.getName()).append('"') : sb.append('"').append(r.target()).append('"'))
		  .append(";\n\n");
	}
	
	private void output(String paths, String name, String source) throws IOException {
		// Creates the package directories first. newBufferedWriter writes UTF-8 and replaces any
		// existing file with the same name.
		Files.createDirectories(Paths.get(paths));
		try (BufferedWriter bw = Files.newBufferedWriter(Paths.get(new StringBuilder(paths).append(name).append(JAVA).toString()));) {
			bw.write(source);
		}
	}
}
