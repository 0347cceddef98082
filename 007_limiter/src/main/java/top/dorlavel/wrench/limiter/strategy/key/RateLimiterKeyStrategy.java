/*
 * Contract for turning a called method, its arguments, target and expression into a key.
 */
package top.dorlavel.wrench.limiter.strategy.key;

import java.lang.reflect.Method;

public interface RateLimiterKeyStrategy {

    String generateKey(Method method, Object[] args, Object target, String keyExpr);

}
