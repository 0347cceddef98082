package top.dorlavel.wrench.limiter.strategy.algorithm;

/**
 * One rate-limiting algorithm, with separate state kept for each key.
 */
public interface RateLimiterAlgorithmStrategy {
    /**
     *
     * @param key 限流Key
     * @param permits 请求许可数
     * @return 是否放行
     */

    boolean tryAcquire(String key, int permits);
}
