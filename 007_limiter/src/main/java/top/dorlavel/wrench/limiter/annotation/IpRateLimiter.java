package top.dorlavel.wrench.limiter.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import top.dorlavel.wrench.limiter.enums.AlgorithmStrategyEnum;

/**
 * 限流注解,基于ip限流
 * @see IpRateLimiterAspect
 * @see RateLimiterIpListAutoProperties
 * 具体的限流策略实现:配置文件与ip白名单/黑名单;
 * 注解可配置属性;每秒允许次数\限流失败服务降级;
 * 限流算法:令牌桶与漏桶算法.
 *
 */
@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface IpRateLimiter {

    /**
     * 每秒请求数
     */
    int permitsPerSecond() default 10 ;

    /**
     * 限流算法
     */
    AlgorithmStrategyEnum algorithmStrategy() default AlgorithmStrategyEnum.TOKEN_BUCKET;

    /**
     *  fallbackClass 限流后的方法执行加载类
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
