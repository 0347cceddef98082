/*
 * Runtime annotation selecting the URL scheme for a type, field or method, HTTP unless stated.
 */
package com.obranex.lib.smith.net.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestProtocol {
    Type value() default Type.HTTP;

    enum Type {
        HTTP("http"),
        HTTPS("https");

        public final String name;

        Type(String name) {
            this.name = name;
        }

        /**
         * Gives the lowercase scheme, e.g. HTTPS yields "https".
         */
        @Override
        public String toString() {
            return name;
        }
    }
}
