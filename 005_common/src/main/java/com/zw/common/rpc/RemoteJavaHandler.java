/*
 * Handles each call on a proxied interface by reading a static String field of that interface as
 * the path and appending it to the base URI. It then hands the URL, the form parameters and the
 * generic return type to RemoteJavaInvoke. For a no-argument method such as list() the field name
 * is the method name alone; otherwise it is the name plus the parameter type names, matching the
 * constants BuildJavaSource generates.
 */
package com.zw.common.rpc;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.LinkedList;

import org.apache.http.message.BasicNameValuePair;

class RemoteJavaHandler implements InvocationHandler {

	public RemoteJavaHandler(String url) {
		this.uri = url;
	}

	private String uri;

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Type type = method.getGenericReturnType();
		// The parameter count is checked first because the proxy passes null args for no-argument
		// methods.
		return (method.getParameterCount() > 0) ? 
				invoke(method, args, type) : 
				new RemoteJavaInvoke(new StringBuilder(String.valueOf(uri)).append(getFieldValue(method)).toString(), null, type).invoke();
	}
	
	private Object invoke(Method method, Object[] args, Type type) throws Exception {
		Parameter[] arr = method.getParameters();
		String url = new StringBuilder(String.valueOf(uri)).append(getFieldValue(method, arr)).toString();
		// When every argument is null, the request carries no parameters at all.
		return Arrays.stream(args).allMatch(p -> null == p) ? 
			   new RemoteJavaInvoke(url, null, type).invoke() :
			   doWork(url, arr, args, type);
	}

	private Object getFieldValue(Method method) throws Exception {
		return method.getDeclaringClass().getDeclaredField(method.getName()).get(null);
	}
	
	private Object getFieldValue(Method method, Parameter[] arr) throws Exception {
		StringBuilder sb = new StringBuilder(method.getName());
		// This must build the field name the same way BuildJavaSource does: the method name plus
		// "_" and each parameter's simple type name, "[]" written as "Array".
		Arrays.stream(arr).forEach(p -> sb.append('_').append(p.getType().getSimpleName().replace("[]", "Array")));
		return method.getDeclaringClass().getDeclaredField(sb.toString()).get(null);
	}

	private Object doWork(String url, Parameter[] arr, Object[] args, Type type) throws Exception {
		LinkedList<BasicNameValuePair> list = new LinkedList<>();
		for (int i = 0; i < arr.length; i++) {
			// Null arguments are left out of the request.
			if (null != args[i]) {
				doWork(arr[i], args[i], list);
			}
		}
		return new RemoteJavaInvoke(url, list, type).invoke();
	}

	private boolean doWork(Parameter param, Object obj, LinkedList<BasicNameValuePair> list) throws Exception {
		// Plain parameters are sent as name=toString(). The name is the real one only if the
		// interface was compiled with -parameters, as BuildJavaClass does; otherwise it is arg0
		// and so on.
		return (null != param.getType().getDeclaredAnnotation(RemoteJavaBean.class)) ? 
				add(Introspector.getBeanInfo(param.getType()).getPropertyDescriptors(), obj, list) :
				list.add(new BasicNameValuePair(param.getName(), obj.toString()));
	}
	
	private boolean add(PropertyDescriptor[] arr, Object obj, LinkedList<BasicNameValuePair> list) throws Exception {
	    for (PropertyDescriptor p : arr) {
	    	add(p, obj, list);
	    }
	    return false;
	}

	private void add(PropertyDescriptor p, Object obj, LinkedList<BasicNameValuePair> list) throws Exception {
		// Introspector also reports the class property from getClass, so that property is sent
		// too. Null values are skipped, and the display name equals the property name unless it
		// was set otherwise.
		Object value = p.getReadMethod().invoke(obj);
		if (null != value) {
			list.add(new BasicNameValuePair(p.getDisplayName(), value.toString()));
		}
	}

}
