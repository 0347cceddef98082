package com.obranex.launcher.annotation;

import com.obranex.launcher.constant.HttpMethod;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注在方法上，用于定义请求的URL和HTTP方法
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface LauncherRequestLine {

    /**
     * 请求方法，默认为GET
     * @return HTTP请求方法
     */
    HttpMethod method() default HttpMethod.GET;

    /**
     * 请求URL
     * @return URL路径
     */
    String url();
}
