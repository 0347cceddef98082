/*
 * Tests the limiter rules directly, without Spring: both bucket algorithms against the same
 * capacity and refill numbers, eviction from the expiring key store under LRU and LFU, and the
 * three ways a limiter key is built from a method call. The timing checks lean on sleeps chosen
 * with slack around the refill rate and expiry, so changes to those numbers need matching changes
 * here.
 */
package top.dorlavel.wrench.limiter;

import static org.assertj.core.api.Assertions.assertThat;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import top.dorlavel.wrench.limiter.enums.AlgorithmStrategyEnum;
import top.dorlavel.wrench.limiter.memory.ExpirableKeyStore;
import top.dorlavel.wrench.limiter.memory.ExpirableKeyStore.EvictionPolicy;
import top.dorlavel.wrench.limiter.strategy.algorithm.RateLimiterAlgorithmStrategy;
import top.dorlavel.wrench.limiter.strategy.algorithm.impl.LeakyBucketRateLimiterStrategy;
import top.dorlavel.wrench.limiter.strategy.algorithm.impl.TokenBucketRateLimiterStrategy;
import top.dorlavel.wrench.limiter.strategy.key.impl.CommonKeyStrategy;
import top.dorlavel.wrench.limiter.strategy.key.impl.SpelKeyStrategy;

class RateLimiterRulesTest {

    /**
     * Builds either algorithm with the same capacity of 20, so the parameterized test holds both
     * to the same numbers.
     */
    private static RateLimiterAlgorithmStrategy bucket(AlgorithmStrategyEnum algorithm, EvictionPolicy policy,
                                                       long expireMs, int maxKeys, double ratePerSecond) {
        return algorithm == AlgorithmStrategyEnum.TOKEN_BUCKET
                ? new TokenBucketRateLimiterStrategy(policy, expireMs, maxKeys, 20, ratePerSecond)
                : new LeakyBucketRateLimiterStrategy(policy, expireMs, maxKeys, 20, ratePerSecond);
    }

    @ParameterizedTest
    @EnumSource(AlgorithmStrategyEnum.class)
    void bucketAdmitsItsCapacityThenRegainsPermitsAtItsRateButNeverBeyondCapacity(AlgorithmStrategyEnum algorithm) throws Exception {
        RateLimiterAlgorithmStrategy limiter = bucket(algorithm, EvictionPolicy.LRU, 60_000, 100, 20);
        // Two calls of 10 empty the capacity of 20; the third is refused.
        assertThat(limiter.tryAcquire("k", 10)).isTrue();
        assertThat(limiter.tryAcquire("k", 10)).isTrue();
        assertThat(limiter.tryAcquire("k", 10)).isFalse();
        // 20 per second: after 0.6 s about 12 permits are back, enough for one call of 10, not two
        Thread.sleep(600);
        assertThat(limiter.tryAcquire("k", 10)).isTrue();
        assertThat(limiter.tryAcquire("k", 10)).isFalse();
        // a long pause fills the bucket only up to its capacity of 20
        Thread.sleep(1500);
        assertThat(limiter.tryAcquire("k", 10)).isTrue();
        assertThat(limiter.tryAcquire("k", 10)).isTrue();
        assertThat(limiter.tryAcquire("k", 10)).isFalse();
    }

    @Test
    void lruStoreForgetsTheLimitOfAKeyEvictedBySizeOrIdleTime() throws Exception {
        // A refill rate of 0 means a's permits only come back when its state is dropped from a
        // store that keeps 2 keys.
        RateLimiterAlgorithmStrategy bySize = bucket(AlgorithmStrategyEnum.TOKEN_BUCKET, EvictionPolicy.LRU, 60_000, 2, 0);
        assertThat(bySize.tryAcquire("a", 20)).isTrue();
        assertThat(bySize.tryAcquire("a", 20)).isFalse();
        // Using b and then c pushes the store past its limit of 2.
        bySize.tryAcquire("b", 20);
        bySize.tryAcquire("c", 20);
        assertThat(bySize.tryAcquire("a", 20)).as("a was the least recently used of three keys").isTrue();

        // No refill and a 300 ms idle expiry: only dropping the idle key restores a's permits.
        RateLimiterAlgorithmStrategy byIdle = bucket(AlgorithmStrategyEnum.LEAKY_BUCKET, EvictionPolicy.LRU, 300, 100, 0);
        assertThat(byIdle.tryAcquire("a", 20)).isTrue();
        assertThat(byIdle.tryAcquire("a", 20)).isFalse();
        // 700 ms is more than twice the 300 ms expiry, leaving slack for when the store removes
        // idle keys.
        Thread.sleep(700);
        assertThat(byIdle.tryAcquire("a", 20)).isTrue();
    }

    @Test
    void lfuStoreDropsALeastUsedKeyWhenOverItsSizeAndKeepsTheUsedOnes() throws Exception {
        // An anonymous subclass builds the store directly, with LFU, 0 as the expiry argument and
        // at most 10 keys.
        ExpirableKeyStore<String, String> store = new ExpirableKeyStore<String, String>(EvictionPolicy.LFU, 0, 10) { };
        try {
            // Nine hot keys each get two reads, so each is used more than cold or new.
            for (int i = 0; i < 9; i++) {
                store.put("hot" + i, "v");
                store.get("hot" + i);
                store.get("hot" + i);
            }
            store.put("cold", "v");
            // The eleventh key puts the store one over its size of 10.
            store.put("new", "v");
            long end = System.currentTimeMillis() + 5_000;
            // Trimming is not immediate, so poll every 20 ms until cold or new is gone, failing
            // after 5 s.
            while (store.get("cold") != null && store.get("new") != null) {
                assertThat(System.currentTimeMillis()).as("trim within 5 s").isLessThan(end);
                Thread.sleep(20);
            }
            assertThat(store.get("cold") == null && store.get("new") == null).as("only one of 11 keys goes").isFalse();
            // Every hot key must survive the trim, because each was read more often than the
            // dropped key.
            for (int i = 0; i < 9; i++) {
                assertThat(store.get("hot" + i)).isEqualTo("v");
            }
        } finally {
            store.shutdown();
        }
    }

    /**
     * Target method whose parameter name userId the SpEL key refers to.
     */
    String lookup(String userId) {
        return userId;
    }

    @Test
    void keysAreVerbatimOrClassAndMethodOrSpelOverTheParameters() throws Exception {
        Method method = RateLimiterRulesTest.class.getDeclaredMethod("lookup", String.class);
        String prefix = RateLimiterRulesTest.class.getName() + ".lookup";
        CommonKeyStrategy common = new CommonKeyStrategy();
        // A non-blank key is used exactly as given.
        assertThat(common.generateKey(method, new Object[]{"u1"}, this, "test")).isEqualTo("test");
        // A blank key falls back to the class name plus method name.
        assertThat(common.generateKey(method, new Object[]{"u1"}, this, " ")).isEqualTo(prefix);
        // The SpEL value of the argument is appended after a # to the class-and-method prefix.
        assertThat(new SpelKeyStrategy().generateKey(method, new Object[]{"u1"}, this, "#userId")).isEqualTo(prefix + "#u1");
    }
}
