package com.obranex.launcher.annotation;

/**
 * 放置在方法的一个参数上，表示该参数为请求体
 */
public @interface LauncherRequestBody {
}
