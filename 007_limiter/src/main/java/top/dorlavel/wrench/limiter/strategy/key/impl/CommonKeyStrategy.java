/*
 * Uses the given expression verbatim as the key, or the declaring class and method name when none
 * is given.
 */
package top.dorlavel.wrench.limiter.strategy.key.impl;

import java.lang.reflect.Method;

import top.dorlavel.wrench.limiter.strategy.key.RateLimiterKeyStrategy;

public class CommonKeyStrategy implements RateLimiterKeyStrategy {

    @Override
    public String generateKey(Method method, Object[] args, Object target, String keyExpr) {
        // Whitespace-only expressions count as absent, e.g. "  " on Svc.query yields
        // "com.example.Svc.query".
        if (null != keyExpr && !keyExpr.trim().isEmpty()) {
            return keyExpr;
        }
        return method.getDeclaringClass().getName() + "." + method.getName();
    }

}
