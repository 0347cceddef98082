package com.obranex.lib.smith.net.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a response handler method; it runs when the status code falls in the range named by value.
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ResponseHandle {
    // Required, with no default. Allowed on methods only and kept at runtime for lookup by
    // reflection.
    Type value();

    // Element type for a List parameter.
    Class<?> listType() default Object.class;

    enum Type {
        INFO,
        SUCCEEDED,
        REDIRECT,
        CLIENT_ERROR,
        SERVER_ERROR,
        FAILED,
        ANY
    }
}
