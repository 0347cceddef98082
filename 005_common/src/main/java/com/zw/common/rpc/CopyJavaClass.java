/*
 * Writes the class file of each listed class into dir under its package path, reading the bytecode
 * through one javassist pool to which each class's ClassClassPath is appended.
 */
package com.zw.common.rpc;

import java.util.LinkedList;

import javassist.ClassClassPath;
import javassist.ClassPool;
import javassist.CtClass;

public class CopyJavaClass {

	public CopyJavaClass(String dir, LinkedList<Class<?>> list) {
		this.list = list;
		this.dir = dir;
	}
	
	private LinkedList<Class<?>> list;
	
	private String dir;
	
	public void copy() throws Exception {
		ClassPool pool = new ClassPool(true);
		for (Class<?> c : list) {
			copy(pool, c);
		}
	}
	
	private void copy(ClassPool pool, Class<?> c) throws Exception {
		pool.appendClassPath(new ClassClassPath(c));
		CtClass ct = pool.get(c.getName());
		ct.writeFile(dir);
		// Removes the written class from the shared pool.
		ct.detach();
	}
}
