/*
 * Wraps a result as an integer code, 1 for success and 2 for failure, plus any content object, and
 * turns it to and from fastjson text or bytes. Both toString and serializable write class names,
 * so the output records the content's type. parse reads the same shape back, and getError or
 * getValue then read the content as a message or as a type the caller chooses.
 */
package com.zw.common.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * FastJSON解析的Java对象映射
 */
public class JSONBeans {

	public static final int SUCCESS = 1;

	public static final int FAILURE = 2;

	private int code;

	private Object content;

	public JSONBeans() {
	}

	public JSONBeans(String msg) {
		this(FAILURE, msg);
	}

	/**
	 * Keeps only the exception message, which may be null, so no stack trace reaches the output.
	 */
	public JSONBeans(Exception e) {
		this(FAILURE, e.getMessage());
	}

	public JSONBeans(int code, Object content) {
		this.code = code;
		this.content = content;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	@JSONField(serialize = false)
	public String getError() {
		return content != null && content instanceof String ? (String) content : null;
	}

	@JSONField(serialize = false)
	@SuppressWarnings("unchecked")
	public <T> T getValue() {
		return (T) content;
	}

	@Override
	public String toString() {
		return JSON.toJSONString(this, SerializerFeature.WriteClassName,
				SerializerFeature.DisableCircularReferenceDetect);
	}

	public static JSONBeans parse(byte[] bytes) {
		return JSON.parseObject(bytes, JSONBeans.class);
	}

	public static JSONBeans parse(String text) {
		return JSON.parseObject(text, JSONBeans.class);
	}

	public byte[] serializable() {
		return JSON.toJSONBytes(this, SerializerFeature.WriteClassName, SerializerFeature.DisableCircularReferenceDetect);
	}

}
