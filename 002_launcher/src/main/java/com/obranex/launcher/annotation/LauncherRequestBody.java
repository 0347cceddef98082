package com.obranex.launcher.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 放置在方法的一个参数上，表示该参数为请求体
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface LauncherRequestBody {
}
