package com.zw.common.util;

import java.io.File;

/**
 * One file part of HttpFileSubmit: the form field name and the file sent under it.
 */
public class HttpFileValue {
	private String name;
	private File file;
	
	/**
	 * The part's filename comes from the file's name, e.g. note.txt under field "upload".
	 */
	public HttpFileValue(String name, File file) {
		this.name = name;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}
}
