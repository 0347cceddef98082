/*
 * Runtime-retained method annotation describing a request line: the HTTP method, GET unless given,
 * and a url string, empty unless given; it is meta-annotated with Spring's @Scope("refresh").
 */
package com.obranex.launcher.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpMethod;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Scope("refresh")
@Documented
public @interface RemoteRequestLine {

    /**
     * request http method, default GET
     */
    HttpMethod method() default HttpMethod.GET;

    /**
     * request url
     */
    String url() default "";
}
