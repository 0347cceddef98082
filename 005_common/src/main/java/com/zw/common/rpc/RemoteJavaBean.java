/*
 * Marks classes that are copied as class files and whose arguments RemoteJavaHandler sends
 * property by property.
 */
package com.zw.common.rpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RemoteJavaBean {

}
