package top.dorlavel.wrench.limiter.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import top.dorlavel.wrench.limiter.enums.AlgorithmStrategyEnum;
import top.dorlavel.wrench.limiter.enums.KeyStrategyEnum;

/**
 * 限流注解
 * 注解可配置属性:每秒允许次数与限流失败服务降级,详情@see AbstractCommonLimiter;
 * 限流算法:令牌桶与漏桶算法.
 */
@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface KeyRateLimiter {

    /**
     * 自定义key,按keyStrategy解析
     */
    String key() default "" ;

    /**
     * 限流数量:默认是指每秒允许的请求数
     */
    int permitsPerSecond() default 10 ;

    /**
     * keyStrategy
     * 不同key策略,默认是common策略
     */
    KeyStrategyEnum keyStrategy() default KeyStrategyEnum.COMMON;

    /**
     * 选择策略算法
     */
    AlgorithmStrategyEnum algorithmStrategy() default AlgorithmStrategyEnum.TOKEN_BUCKET;


    /**
     * fallbackClass 限流后的方法执行加载类
     * 不指定:使用当前被拦截的目标对象
     * 指定:从上下文中获取此类型的Bean
     */
    Class<?> fallbackBean() default void.class;

    /**
     * 限流,处理限流服务熔断方法
     * 不指定:直接抛出异常
     */
    String fallbackMethod() default "";

}
