/*
 * Binds the settings for the in-memory key store under wrench-kit.limiter.memory: eviction policy,
 * idle expiry and maximum key count. Values that fail to convert are ignored and the defaults
 * kept.
 */
package top.dorlavel.wrench.limiter.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

import top.dorlavel.wrench.limiter.memory.ExpirableKeyStore;

/**
 * 本地map缓存配置
 */
@ConfigurationProperties(prefix = "wrench-kit.limiter.memory", ignoreInvalidFields = true)
public class RateLimiterMemoryAutoProperties {

    //================================map key-store some value==========================================

    /**
     * 对应淘汰策略,默认LRU
     */
    ExpirableKeyStore.EvictionPolicy evictionPolicy = ExpirableKeyStore.EvictionPolicy.LRU ;

    /**
     * key最后一次访问后过期的毫秒数
     */
    private  Long expireAfterAccessMs = 1000 * 60 * 10L ;

    /**
     * 自定义缓存大小:map key 的阈值
     */
    private Integer maxCacheSize = 10000 ;

    //=================================== getter/setter ======================================================

    public ExpirableKeyStore.EvictionPolicy getEvictionPolicy() {
        return evictionPolicy;
    }

    /**
     * The enum is bound by constant name, e.g. evictionPolicy: LRU; the default is LRU.
     */
    public void setEvictionPolicy(ExpirableKeyStore.EvictionPolicy evictionPolicy) {
        this.evictionPolicy = evictionPolicy;
    }

    /**
     * The default is 1000 * 60 * 10L = 600,000 ms, i.e. 10 minutes after the last access.
     */
    public Long getExpireAfterAccessMs() {
        return expireAfterAccessMs;
    }

    /**
     * Bound from expire-after-access-ms, in milliseconds.
     */
    public void setExpireAfterAccessMs(Long expireAfterAccessMs) {
        this.expireAfterAccessMs = expireAfterAccessMs;
    }

    public Integer getMaxCacheSize() {
        return maxCacheSize;
    }

    /**
     * Bound from max-cache-size; the default is 10,000 keys.
     */
    public void setMaxCacheSize(Integer maxCacheSize) {
        this.maxCacheSize = maxCacheSize;
    }
}
