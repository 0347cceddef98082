/*
 * Resolves the algorithm for the given strategy and asks it to grant permits for the key,
 * returning false when no algorithm is found.
 */
package top.dorlavel.wrench.limiter.strategy.algorithm;

import javax.annotation.Resource;

import top.dorlavel.wrench.limiter.enums.AlgorithmStrategyEnum;

public class RateLimiterAlgorithmExecutor {

    @Resource
    private RateLimiterAlgorithmStrategyContext context;

    public boolean tryAccess(String key, int permits, AlgorithmStrategyEnum strategy) {
        RateLimiterAlgorithmStrategy limiter = context.getAlgorithm(strategy);
        return limiter != null && limiter.tryAcquire(key,permits);
    }
}
