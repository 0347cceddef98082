/*
 * Runtime annotation for a type or field that carries a fastjson naming strategy; here it marks
 * Msg and GetAccessToken.body as snake_case.
 */
package com.obranex.lib.smith.feishu;

import com.alibaba.fastjson.PropertyNamingStrategy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface NamingStrategy {
    PropertyNamingStrategy value();
}
