/*
 * Limits requests per key with a leaky bucket. Each key gets its own bucket, created lazily and
 * stored in the inherited key store, so an evicted key starts again with an empty bucket. A
 * request is admitted when its permits fit in the space left after water has drained at leakRate
 * per second since the last drain.
 */
package top.dorlavel.wrench.limiter.strategy.algorithm.impl;

import top.dorlavel.wrench.limiter.memory.ExpirableKeyStore;
import top.dorlavel.wrench.limiter.strategy.algorithm.RateLimiterAlgorithmStrategy;

public class LeakyBucketRateLimiterStrategy extends ExpirableKeyStore<String, LeakyBucketRateLimiterStrategy.LeakyBucket> implements RateLimiterAlgorithmStrategy{

    private final int capacity;
    private final double leakRate;

    // ExpirableKeyStore<K,V> 允许我们传递到 LeakyBucketRateLimiterStrategy 一个具体的类型：ExpirableKeyStore<String, LeakyBucket>
    public LeakyBucketRateLimiterStrategy(EvictionPolicy evictionPolicy, long expireAfterAccessMs, int maxCacheSize,
                                          int capacity, double leakRate ) {
        super(evictionPolicy, expireAfterAccessMs, maxCacheSize);
        this.capacity = capacity;
        this.leakRate = leakRate;
    }

    @Override
    public boolean tryAcquire(String key, int permits) {
        LeakyBucket bucket = get(key);
        if (bucket == null) {
            bucket = new LeakyBucket(capacity, leakRate);
            put(key, bucket);
        }
        return bucket.tryConsume(permits);
    }

    static class LeakyBucket {
        private final int capacity;
        private final double leakRatePerSecond;
        private double water;
        private long lastLeakTimeNanos;

        public LeakyBucket(int capacity, double leakRatePerSecond) {
            this.capacity = capacity;
            this.leakRatePerSecond = leakRatePerSecond;
            this.water = 0.0;
            this.lastLeakTimeNanos = System.nanoTime();
        }

        /**
         * Synchronized per bucket, so draining and filling for one key never interleave.
         */
        public synchronized boolean tryConsume(int permits) {

            leak();
            // Example: with capacity 10 and water 8, a request for 3 would give 11 and is refused,
            // leaving the water unchanged; a request for 2 fills the bucket to 10.
            if (water + permits <= capacity) {
                water += permits;
                return true;
            } else {
                return false;
            }
        }

        private void leak() {
            long now = System.nanoTime();
            double secondsElapsed = (now - lastLeakTimeNanos) / 1_000_000_000.0;
            double leaked = secondsElapsed * leakRatePerSecond;

            // The timestamp moves only when a positive amount drained, so elapsed time keeps
            // accumulating when leakRatePerSecond is zero or negative.
            if (leaked > 0) {
                this.water = Math.max(0, this.water - leaked);
                this.lastLeakTimeNanos = now;
            }
        }
    }
}
