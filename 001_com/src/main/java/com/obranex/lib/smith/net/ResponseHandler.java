/*
 * Turns one annotated method into a callback on a response. Builder holds the target object, the
 * method and its ResponseHandle annotation, and build binds them to one Response. handle() first
 * checks the annotation's status class against the response code. It then fills each parameter
 * from its declared type, using the body, the response itself or the request info, calls the
 * method by reflection and appends any non-null return value to the shared results list.
 */
package com.obranex.lib.smith.net;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.net.annotations.ResponseHandle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponseHandler {
	private static final Logger log = LoggerFactory.getLogger("ResponseHandler");
	
	public static class Builder {
		private final Object target;
		private final Method method;
		private final ResponseHandle handle;
		
		Builder(final Object target, final Method method, final ResponseHandle handle) {
			this.target = target;
			this.method = method;
			this.handle = handle;
		}
		
		public ResponseHandler build(final Response response) {
			return new ResponseHandler(this, response);
		}
	}
	
	private final Builder builder;
	private final Response response;
	
	public ResponseHandler(final Builder builder, final Response response) {
		this.builder = builder;
		this.response = response;
	}
	
	/**
	 * SERVER_ERROR and FAILED have no upper bound and overlap the other classes; for example, 503
	 * matches SERVER_ERROR, FAILED and ANY.
	 */
	private boolean shouldHandle(final ResponseHandle.Type type) {
		switch (type) {
			case INFO:			return response.code >= 100 && response.code < 200;
			case SUCCEEDED:		return response.code >= 200 && response.code < 300;
			case REDIRECT:		return response.code >= 300 && response.code < 400;
			case CLIENT_ERROR:	return response.code >= 400 && response.code < 500;
			case SERVER_ERROR:	return response.code >= 500;
			case FAILED:		return response.code >= 400;
			case ANY:			return true;
		}
		return false;
	}
	
	/**
	 * 执行handle, 并将结果放入results
	 */
	@SneakyThrows
	public boolean handle(final List<Object> results, final RequestImpl impl) {
		// false means the handler was skipped, not that it failed; a method that runs and returns
		// null still yields true.
		if (!shouldHandle(builder.handle.value())) return false;
		
		try {
			// Generic types are used, so a parameter such as List<Foo> is a ParameterizedType
			// rather than a Class; it skips the checks below and is parsed as the full generic
			// type.
			final Type [] types = builder.method.getGenericParameterTypes();
			Object returnValue = null;
			if (types.length == 0) {
				returnValue = builder.method.invoke(builder.target);
			}
			else {
				final Object [] params = new Object [types.length];
				for (int i = 0; i < types.length; i++) {
					boolean set = false;
					
					final Type type = types[i];
					if (type instanceof Class) {
						final Class<?> cls = (Class<?>) type;
						
						if (cls == String.class) {
							params[i] = response.body().toString();
							set = true;
						}
						else if (cls == JSONObject.class) {
							params[i] = response.body().toJson();
							set = true;
						}
						else if (cls == JSONArray.class) {
							params[i] = response.body().toJsonArray();
							set = true;
						}
						else if (List.class.isAssignableFrom(cls)) {
							// A raw List parameter gets its element type from the annotation's
							// listType.
							params[i] = response.body(builder.handle.listType()).toList();
							set = true;
						}
						else if (Response.class.isAssignableFrom(cls)) {
							params[i] = response;
							set = true;
						}
						else if (cls == Response.Body.class) {
							params[i] = response.body();
							set = true;
						}
						else if (cls == Response.TBody.class) {
							params[i] = response.body(type);
							set = true;
						}
						else if (cls == RequestInfo.class) {
							params[i] = impl.info;
							set = true;
						}
					}
					
					// Any other type, including every generic one, is parsed from the body text by
					// fastjson; for example, a Foo parameter gets the body parsed as a Foo.
					if (!set) { // 没有找到
						params[i] = response.body(types[i]).toType();
					}
				}
				
				returnValue = builder.method.invoke(builder.target, params);
			}
			
			if (returnValue != null) results.add(returnValue);
			return true;
		}
		catch (final InvocationTargetException e) {
			final Throwable cause = e.getCause();
			if (cause != null) throw cause;
			throw e;
		}
	}
}
