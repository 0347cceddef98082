/*
 * Annotation kept at runtime and allowed on fields, methods and types, whose config element
 * defaults to INCLUDE, so a bare annotation means include.
 */
package com.obranex.lib.smith.json.fast.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface FastBinJsonNode {
    FastBinJsonNodeConfig config() default FastBinJsonNodeConfig.INCLUDE;
}
