/*
 * Mutable bean marked RemoteJavaBean, with a no-argument constructor and setters; the server's
 * greet reads its name and age into the reply text.
 */
package com.zw.common.demo.server;

import com.zw.common.rpc.RemoteJavaBean;

@RemoteJavaBean
public class Person {
	private String name;
	private Integer age;

	public Person() {
	}

	public Person(String name, Integer age) {
		this.name = name;
		this.age = age;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}
}
