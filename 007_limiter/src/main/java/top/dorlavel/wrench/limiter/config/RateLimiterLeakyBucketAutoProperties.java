/*
 * Binds the properties under wrench-kit.limiter.leaky-bucket. Because ignoreInvalidFields is true,
 * a value that cannot be converted is skipped and the field keeps its default: capacity 100 and
 * leak rate 5.0.
 */
package top.dorlavel.wrench.limiter.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 自定义漏桶的属性
 *
 * 主要有两个变量:bucketLeakyCapacity代表桶容量,也是最多的等待请求数;leakRate代表每秒处理的请求数(漏出)
 *
 * 可以理解为,服务器处理能力是每秒leakRate,多余的请求放进桶,桶也有容量bucketLeakyCapacity,超过则拒绝.
 */
@ConfigurationProperties(prefix = "wrench-kit.limiter.leaky-bucket", ignoreInvalidFields = true)
public class RateLimiterLeakyBucketAutoProperties {

    //================================LeakyBucket==========================================

    /**
     * 默认的桶容量,最大同时可以等待处理的请求数
     */
    private Integer bucketLeakyCapacity = 100 ;

    /**
     * 每秒处理的请求数
     */
    private Double leakRate = 5.0 ;

    //=================================== getter/setter ======================================================
    public Integer getBucketLeakyCapacity() {
        return bucketLeakyCapacity;
    }

    public void setBucketLeakyCapacity(Integer bucketLeakyCapacity) {
        // Relaxed binding maps wrench-kit.limiter.leaky-bucket.bucket-leaky-capacity to this
        // setter.
        this.bucketLeakyCapacity = bucketLeakyCapacity;
    }

    public Double getLeakRate() {
        return leakRate;
    }

    public void setLeakRate(Double leakRate) {
        // Bound from leak-rate under the same prefix; it accepts fractions such as 0.5.
        this.leakRate = leakRate;
    }
}
