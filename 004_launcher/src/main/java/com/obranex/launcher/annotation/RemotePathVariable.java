/*
 * Runtime-retained marker for method parameters with no attributes, meta-annotated with Spring's
 * @Scope("refresh") like RemoteClient and RemoteRequestLine.
 */
package com.obranex.launcher.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Scope;

@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Scope("refresh")
@Documented
public @interface RemotePathVariable {
}
