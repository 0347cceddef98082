/*
 * Builds one token-bucket limiter and one leaky-bucket limiter after injection and hands them out
 * by algorithm type. Both share the same memory settings, but each has its own key store and
 * cleaner thread. init must run before getAlgorithm, since the map is empty until then.
 */
package top.dorlavel.wrench.limiter.strategy.algorithm;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import top.dorlavel.wrench.limiter.config.RateLimiterLeakyBucketAutoProperties;
import top.dorlavel.wrench.limiter.config.RateLimiterMemoryAutoProperties;
import top.dorlavel.wrench.limiter.config.RateLimiterTokenBucketAutoProperties;
import top.dorlavel.wrench.limiter.enums.AlgorithmStrategyEnum;
import top.dorlavel.wrench.limiter.memory.ExpirableKeyStore;
import top.dorlavel.wrench.limiter.strategy.algorithm.impl.LeakyBucketRateLimiterStrategy;
import top.dorlavel.wrench.limiter.strategy.algorithm.impl.TokenBucketRateLimiterStrategy;

public class RateLimiterAlgorithmStrategyContext {

    /**
     * Written only in init; getAlgorithm only reads it.
     */
    private final Map<AlgorithmStrategyEnum, RateLimiterAlgorithmStrategy> algorithmMap = new HashMap<>();

    @Resource
    private RateLimiterTokenBucketAutoProperties tokenBucketAutoProperties;

    @Resource
    private RateLimiterMemoryAutoProperties memoryAutoProperties;

    @Resource
    private RateLimiterLeakyBucketAutoProperties leakyBucketAutoProperties;

    @PostConstruct
    public void init(){
        // 设置内存常量
        ExpirableKeyStore.EvictionPolicy evictionPolicy = memoryAutoProperties.getEvictionPolicy();
        // These boxed values are unboxed into primitive constructor parameters, so a null property
        // makes init fail with a NullPointerException.
        Long expireAfterAccessMs = memoryAutoProperties.getExpireAfterAccessMs();
        Integer maxCacheSize = memoryAutoProperties.getMaxCacheSize();

        Integer bucketTokenCapacity = tokenBucketAutoProperties.getBucketTokenCapacity();
        Double refillRatePerSecond = tokenBucketAutoProperties.getRefillRatePerSecond();

        Integer bucketLeakyCapacity = leakyBucketAutoProperties.getBucketLeakyCapacity();
        Double leakRate = leakyBucketAutoProperties.getLeakRate();

        // Each bucket created later for a key starts from these capacity and rate values.
        algorithmMap.put(AlgorithmStrategyEnum.TOKEN_BUCKET,
                new TokenBucketRateLimiterStrategy(evictionPolicy, expireAfterAccessMs, maxCacheSize,
                        bucketTokenCapacity, refillRatePerSecond));
        algorithmMap.put(AlgorithmStrategyEnum.LEAKY_BUCKET,
                new LeakyBucketRateLimiterStrategy(evictionPolicy, expireAfterAccessMs, maxCacheSize,
                        bucketLeakyCapacity, leakRate));
    }

    // 通过类型获取对应的算法策略
    public RateLimiterAlgorithmStrategy getAlgorithm(AlgorithmStrategyEnum name) {
        RateLimiterAlgorithmStrategy strategy = algorithmMap.get(name);
        // Any type without an entry, including null, falls back to the token bucket; with both
        // registered, LEAKY_BUCKET returns its own limiter.
        return null==strategy?algorithmMap.get(AlgorithmStrategyEnum.TOKEN_BUCKET):strategy;
    }
}
