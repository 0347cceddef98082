/*
 * Limits requests per key with a token bucket. Each key's bucket is created lazily, starts full,
 * and is kept in the inherited key store, so an evicted key returns with a full bucket. Each
 * attempt first adds tokens for the time since the last refill, capped at capacity, then spends
 * the permits if enough are present.
 */
package top.dorlavel.wrench.limiter.strategy.algorithm.impl;

import top.dorlavel.wrench.limiter.memory.ExpirableKeyStore;
import top.dorlavel.wrench.limiter.strategy.algorithm.RateLimiterAlgorithmStrategy;

public class TokenBucketRateLimiterStrategy extends ExpirableKeyStore<String, TokenBucketRateLimiterStrategy.TokenBucket> implements RateLimiterAlgorithmStrategy{

    private final int capacity;
    private final double refillRatePerSecond;

    // ExpirableKeyStore<K,V> 允许我们传递到 TokenBucketRateLimiterStrategy 一个具体的类型：ExpirableKeyStore<String, TokenBucket>
    public TokenBucketRateLimiterStrategy(EvictionPolicy evictionPolicy, long expireAfterAccessMs, int maxCacheSize,
                                          int capacity, double refillRatePerSecond ) {
        super(evictionPolicy, expireAfterAccessMs, maxCacheSize);
        this.capacity = capacity;
        this.refillRatePerSecond = refillRatePerSecond;
    }

    @Override
    public boolean tryAcquire(String key, int permits) {
        TokenBucket bucket = get(key);
        if (bucket == null) {
            bucket = new TokenBucket(capacity, refillRatePerSecond);
            put(key, bucket);
        }
        return bucket.tryConsume(permits);
    }

    static class TokenBucket {
        private final int capacity;
        private final double refillRate;
        private double tokens;
        private long lastRefillTimeNanos;

        public TokenBucket(int capacity, double refillRate) {
            this.capacity = capacity;
            this.refillRate = refillRate;
            // Starting full lets a new key spend up to capacity permits at once.
            this.tokens = capacity;
            this.lastRefillTimeNanos = System.nanoTime();
        }

        public synchronized boolean tryConsume(int permits) {

            refill();
            // Tokens are fractional, and a refused request leaves them untouched, so a later
            // smaller request can still pass.
            if (tokens >= permits) {
                tokens -= permits;
                return true;
            } else {
                return false;
            }
        }

        private void refill() {
            long now = System.nanoTime();
            double secondsElapsed = (now - lastRefillTimeNanos) / 1_000_000_000.0;
            double tokensToAdd = secondsElapsed * refillRate;

            if (tokensToAdd > 0) {
                // Example: with capacity 10, a rate of 2 per second and 0 tokens, 1.5 seconds
                // later there are 3 tokens, so a request for 3 permits passes and one for 4 is
                // refused.
                tokens = Math.min(capacity, tokens + tokensToAdd);
                lastRefillTimeNanos = now;
            }
        }
    }
}
