package com.obranex.launcher.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于标注方法参数，将其作为URL查询参数添加到请求中
 * 例如：?key1=value1&key2=value2
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface LauncherRequestParams {

    /**
     * 查询参数名称，默认为空字符串
     * @return 参数名称
     */
    String name() default "";
}
