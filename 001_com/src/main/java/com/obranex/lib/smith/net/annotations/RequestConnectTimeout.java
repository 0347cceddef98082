/*
 * Runtime annotation holding a connect timeout amount and unit for a type, field or method.
 */
package com.obranex.lib.smith.net.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestConnectTimeout {
    long value();

    // Seconds unless stated, so @RequestConnectTimeout(5) means 5 seconds.
    TimeUnit unit() default TimeUnit.SECONDS;
}
