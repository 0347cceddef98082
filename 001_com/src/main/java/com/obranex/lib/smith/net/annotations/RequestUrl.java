/*
 * Runtime annotation carrying a URL string for a type, field or method; value defaults to empty.
 */
package com.obranex.lib.smith.net.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestUrl {
    String value() default "";
}
