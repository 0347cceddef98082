/*
 * Runtime annotation choosing an HTTP method for a type, field or method; value has no default and
 * must be given.
 */
package com.obranex.lib.smith.net.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestMethod {
    Type value();

    enum Type {
        GET("GET"),
        POST("POST"),
        PUT("PUT"),
        DELETE("DELETE"),
        HEAD("HEAD");

        public final String name;

        Type(String name) {
            this.name = name;
        }

        /**
         * Yields the verb text, e.g. POST gives "POST", the same as the constant name.
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
