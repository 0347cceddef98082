/*
 * Models the reply envelope rcode, rdesc, udesc and rdata, built for success, error or custom
 * codes and written or read with fastjson. Just before toString or serializable writes the object,
 * error turns an exception held as content into its stack-trace text, so the output holds text.
 * After parse, getValue converts rdata back to a type the caller chooses.
 */
package com.zw.common.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;

/**
 * JSON响应码定义
 */
public class FindMeJson {
	
	public static final String SUCCESS_CODE = "000000";
	
	public static final String SUCCESS_WORDS = "操作成功";
	
	public static final String ERROR_CODE = "900000";
	
	public static final String ERROR_WORDS = "系统异常";

	/**
	 * The JSONField names apply both when writing and when parse reads text, so incoming keys must
	 * be rcode, rdesc, udesc and rdata.
	 */
	@JSONField(name="rcode")
	private String code;
	@JSONField(name="rdesc")
	private String message;
	@JSONField(name="udesc")
	private String prompt;
	@JSONField(name="rdata")
	private Object content;

	public FindMeJson() {
	}

	public FindMeJson(Object content) {
		this(SUCCESS_CODE, SUCCESS_WORDS, null, content);
	}

	/**
	 * Uses code 900000 and 系统异常, with the exception kept as content until serialization.
	 */
	public FindMeJson(Exception e) {
		this(ERROR_CODE, ERROR_WORDS, null, e);
	}

	public FindMeJson(String code, String message) {
		this(code, message, null, null);
	}

	public FindMeJson(String code, String message, String prompt) {
		this(code, message, prompt, null);
	}

	public FindMeJson(String code, String message, Exception e) {
		this(code, message, null, e);
	}
	
	/**
	 * prompt is set only through the three-string constructor, and every other constructor leaves
	 * it null.
	 */
	private FindMeJson(String code, String message, String prompt, Object content) {
		this.code = code;
		this.message = message;
		this.prompt = prompt;
		this.content = content;
	}
	
	@Override
	public String toString() {
		// Runs first because it replaces content in place, so after the first call the object
		// keeps the stack text, not the exception.
		error();
		return JSON.toJSONString(this, SerializerFeature.DisableCircularReferenceDetect);
	}

	@JSONField(serialize=false)
	public byte[] serializable() {
		error();
		return JSON.toJSONBytes(this, SerializerFeature.DisableCircularReferenceDetect);
	}
	
	public static FindMeJson parse(String text) {
		return JSON.parseObject(text, FindMeJson.class);
	}
	
	public static FindMeJson parse(byte[] bytes) {
		return JSON.parseObject(bytes, FindMeJson.class);
	}
	
	/**将异常内容转换为堆栈文本*/
	private void error() {
		// Only an Exception is converted; other Throwables and all other content are left as they
		// are.
		if (this.content instanceof Exception) {
			StringWriter writer = new StringWriter();
			((Exception) this.content).printStackTrace(new PrintWriter(writer));
			this.content = writer.toString();
		}
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}
	
	/**
	 * A TypeReference keeps generic arguments, e.g. List<Long>, that a plain Class loses, and
	 * hands them on as a Type.
	 */
	@JSONField(serialize=false)
	public <T> T getValue(TypeReference<T> ref) {
		return this.getValue(ref.getType());
	}
	
	@JSONField(serialize=false)
	@SuppressWarnings("unchecked")
	public <T> T getValue(Type type) {
		// After parsing, content is usually a JSONObject or JSONArray; it is reserialized and read
		// again as the target type. A number is converted to the target type (an int to long, a
		// decimal to double); any other content, a String among them, is returned as it is.
		return (T) (this.content instanceof JSON ? JSON.parseObject(((JSON) this.content).toJSONString(), type) :
			this.content instanceof Number && type != void.class ? TypeUtils.cast(this.content, type, ParserConfig.getGlobalInstance()) : this.content);
	}

}
