/*
 * Runtime-retained annotation for types, meta-annotated with Spring's @Scope("refresh"); its
 * single key attribute is an empty string unless set.
 */
package com.obranex.launcher.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Scope;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Scope("refresh")
@Documented
public @interface RemoteClient {

    String key() default "";
}
