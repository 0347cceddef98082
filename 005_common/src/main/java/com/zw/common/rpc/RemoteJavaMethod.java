/*
 * Method annotation that is kept at runtime, so reflection can read its required target string.
 */
package com.zw.common.rpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RemoteJavaMethod {
	String target();
}
