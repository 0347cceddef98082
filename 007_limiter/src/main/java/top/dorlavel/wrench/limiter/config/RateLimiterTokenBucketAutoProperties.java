/*
 * Binds the token-bucket settings under wrench-kit.limiter.token-bucket, with a default capacity
 * of 100 and a refill rate of 5.0. A value that cannot be converted is ignored and the default
 * kept.
 */
package top.dorlavel.wrench.limiter.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 自定义令牌桶的属性
 */
@ConfigurationProperties(prefix = "wrench-kit.limiter.token-bucket", ignoreInvalidFields = true)
public class RateLimiterTokenBucketAutoProperties {

    //================================TokenBucket==========================================

    /**
     * 默认的桶容量,瞬时能处理的最多请求数
     */
    private Integer bucketTokenCapacity = 100 ;

    /**
     * 默认令牌数量,每秒复原的令牌数
     */
    private Double refillRatePerSecond = 5.0 ;

    //=================================== getter/setter ======================================================
    public Integer getBucketTokenCapacity() {
        return bucketTokenCapacity;
    }

    public void setBucketTokenCapacity(Integer bucketTokenCapacity) {
        // Relaxed binding maps bucket-token-capacity under this prefix to this setter.
        this.bucketTokenCapacity = bucketTokenCapacity;
    }

    public Double getRefillRatePerSecond() {
        return refillRatePerSecond;
    }

    public void setRefillRatePerSecond(Double refillRatePerSecond) {
        // Bound from refill-rate-per-second; as a Double it accepts fractional rates such as 0.5.
        this.refillRatePerSecond = refillRatePerSecond;
    }
}
