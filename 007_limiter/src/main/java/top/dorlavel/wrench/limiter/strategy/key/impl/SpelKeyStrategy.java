/*
 * Evaluates the key expression as SpEL against the method's named arguments through SpELUtil.
 */
package top.dorlavel.wrench.limiter.strategy.key.impl;

import java.lang.reflect.Method;

import top.dorlavel.wrench.limiter.strategy.key.RateLimiterKeyStrategy;
import top.dorlavel.wrench.limiter.utils.SpELUtil;

public class SpelKeyStrategy implements RateLimiterKeyStrategy {

    @Override
    public String generateKey(Method method, Object[] args, Object target, String keyExpr) {
        // The target object is not passed on, so the expression can refer only to arguments.
        return SpELUtil.parse(keyExpr, method, args);
    }

}
