/*
 * Registers both limiter aspects, the key strategy context and executor, and the algorithm
 * strategy context and executor as Spring beans. It also turns on binding for the memory,
 * token-bucket, leaky-bucket and IP-list properties. The objects are created with plain
 * constructors, and Spring then fills their @Autowired fields from the beans defined here, so the
 * aspects only work when this configuration is loaded.
 */
package top.dorlavel.wrench.limiter.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import top.dorlavel.wrench.limiter.aop.IpRateLimiterAspect;
import top.dorlavel.wrench.limiter.aop.KeyRateLimiterAspect;
import top.dorlavel.wrench.limiter.strategy.algorithm.RateLimiterAlgorithmExecutor;
import top.dorlavel.wrench.limiter.strategy.algorithm.RateLimiterAlgorithmStrategyContext;
import top.dorlavel.wrench.limiter.strategy.key.RateLimitKeyExecutor;
import top.dorlavel.wrench.limiter.strategy.key.RateLimiterKeyStrategyContext;

/**
 * 限流自动配置
 * 注入,缓存/令牌桶/漏桶/ip白名单与黑名单的配置属性
 */
@Configuration
@EnableConfigurationProperties({
        // Each listed class is bound from its own wrench-kit.limiter.* prefix and becomes
        // injectable.
        RateLimiterMemoryAutoProperties.class,
        RateLimiterTokenBucketAutoProperties.class,
        RateLimiterLeakyBucketAutoProperties.class,
        RateLimiterIpListAutoProperties.class
})
/**
 * 当RateLimiterAlgorithmExecutor在类路径中时,此配置生效
 */
@ConditionalOnClass(RateLimiterAlgorithmExecutor.class)
public class RateLimiterAutoConfiguration {

    /**
     * ip切面点,注入Spring上下文
     */
    @Bean("wrenchKitIpRateLimiterAspect")
    public IpRateLimiterAspect ipRateLimiterAspect(){
        // Creating the aspect through @Bean makes Spring inject its executor, IP lists and
        // application context.
        return new IpRateLimiterAspect();
    }

    /**
     * key限流切面点
     */
    @Bean("wrenchKitKeyRateLimiterAspect")
    public KeyRateLimiterAspect keyRateLimiterAspect(){
        // Its key executor and algorithm executor are injected from the beans below.
        return new KeyRateLimiterAspect();
    }

    /**
     * key生成策略
     */
    @Bean("rateLimiterKeyStrategyContext")
    public RateLimiterKeyStrategyContext rateLimiterKeyStrategyContext() {
        return new RateLimiterKeyStrategyContext();
    }

    /**
     * key生成执行器
     */
    @Bean("rateLimitKeyExecutor")
    public RateLimitKeyExecutor rateLimitKeyExecutor() {
        return new RateLimitKeyExecutor();
    }

    /**
     * 限流策略
     */
    @Bean("rateLimiterAlgorithmStrategyContext")
    public RateLimiterAlgorithmStrategyContext rateLimiterAlgorithmStrategyContext() {
        return new RateLimiterAlgorithmStrategyContext();
    }

    /**
     * 限流的执行器
     */
    @Bean("wrenchKitRateLimiterExecutor")
    public RateLimiterAlgorithmExecutor wrenchKitRateLimiterExecutor() {
        // The bean name differs from the method-name default; the aspects inject it by type.
        return new RateLimiterAlgorithmExecutor();
    }

}
