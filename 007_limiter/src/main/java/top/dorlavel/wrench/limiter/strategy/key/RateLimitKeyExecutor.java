/*
 * Builds a rate-limit key by asking the injected context for the strategy matching the enum value
 * and delegating to it.
 */
package top.dorlavel.wrench.limiter.strategy.key;

import java.lang.reflect.Method;

import javax.annotation.Resource;

import top.dorlavel.wrench.limiter.enums.KeyStrategyEnum;

public class RateLimitKeyExecutor {

    @Resource
    public RateLimiterKeyStrategyContext context;

    public String getKey(String keyExpr, KeyStrategyEnum strategy, Method method, Object[] args, Object target) {
        // Strategies with no registered instance fall back to COMMON inside the context.
        return context.getKeyStrategy(strategy).generateKey(method, args, target, keyExpr);
    }

}
