/*
 * Runtime-retained parameter annotation whose optional name gives an alias for the parameter; the
 * alias is an empty string unless set.
 */
package com.obranex.launcher.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RemoteHeader {

    /**
     * alias name of the param
     */
    String name() default "";
}
