/*
 * Builds a client jar for remote calls. Classes from the given packages are sorted by annotation.
 * A temporary directory under user.home, named by the current time, then receives the copied bean
 * class files, the generated interface sources and their compiled classes, and these are archived
 * to target. doWork runs the steps in a fixed order because each step uses the files the one
 * before it wrote.
 */
package com.zw.common.rpc;

import com.zw.common.util.ClassUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedList;

public class BuildJavaRemote {
	
	public BuildJavaRemote(String target, String... packages) {
		this.target = target;
		this.packages = packages;
	}
	
	public void build() throws Exception {
		Arrays.stream(packages)
			  .map(p -> ClassUtil.getClasses(p))
			  .forEach(s -> s.stream().forEach(this::add));
		doWork();
	}
	
	protected String[] packages;
	
	protected String target;
	
	/**
	 * Ends with a separator because BuildJavaSource appends the package path straight onto this
	 * string.
	 */
	protected String userHomeString = System.getProperty("user.home") + File.separatorChar + System.currentTimeMillis() + File.separatorChar;
	
	protected Path userHomePath = Paths.get(userHomeString);
	
	protected LinkedList<Class<?>> builds = new LinkedList<>();
	
	protected LinkedList<Class<?>> beans = new LinkedList<>();
	
	protected void doWork() throws Exception {
		new CopyJavaClass(userHomeString, beans).copy();
		new BuildJavaSource(userHomeString, builds).build();
		new BuildJavaClass(userHomeString).build();
		new ComprJavaArchive(userHomePath, target).compress();
		Files.walkFileTree(userHomePath, new DeleteFileVisitor());
	}

	/**
	 * A class carrying both annotations goes into both lists.
	 */
	protected void add(Class<?> c) {
		if (null != c.getDeclaredAnnotation(RemoteJavaAction.class)) {
			builds.add(c);
		}
		if (null != c.getDeclaredAnnotation(RemoteJavaBean.class)) {
			beans.add(c);
		}
	}
	
}
