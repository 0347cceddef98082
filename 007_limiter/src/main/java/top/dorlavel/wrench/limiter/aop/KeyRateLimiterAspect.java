/*
 * Around advice for methods marked @KeyRateLimiter. The limiter key is built from the annotation's
 * key text by the chosen key strategy, using the called method, its arguments and the target
 * object. That key, with the annotation's rate and algorithm, goes to the same algorithm executor
 * the IP aspect uses. Rejection works the same way: the named fallback runs, or an exception is
 * thrown.
 */
package top.dorlavel.wrench.limiter.aop;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;

import top.dorlavel.wrench.limiter.annotation.KeyRateLimiter;
import top.dorlavel.wrench.limiter.exception.WrenchKitLimterException;
import top.dorlavel.wrench.limiter.strategy.algorithm.RateLimiterAlgorithmExecutor;
import top.dorlavel.wrench.limiter.strategy.key.RateLimitKeyExecutor;

/**
 * key的限流管理
 *
 * key需要按策略从方法及参数解析,而ip的key就是当前请求ip,所以分别处理
 *
 * @see AbstractCommonLimiter;
 * @see KeyRateLimiter 注解配置限流的详细信息
 *
 * 能且仅能使用注解的方式,进行限流使用
 *
 * 注:限流切面的执行顺序见 getOrder
 */
@Aspect
public class KeyRateLimiterAspect extends AbstractCommonLimiter implements  Ordered {

    Logger logger = LoggerFactory.getLogger(KeyRateLimiterAspect.class) ;

    @Autowired
    private RateLimiterAlgorithmExecutor algorithmExecutor;

    @Autowired
    private RateLimitKeyExecutor keyExecutor;

    /**
     * 注解点切面,只匹配带有 @KeyRateLimiter 注解的方法
     *
     *  只是定义一个规则支持哪些方法使用,拦截的代码在 @Around拦截处
     */
    @Pointcut("@annotation(top.dorlavel.wrench.limiter.annotation.KeyRateLimiter)")
    public void aopPoint() {
    }

    /**
     * 处理,给定的执行点
     * @param pjp
     * @param rateLimiter
     * @return 通常是正常逻辑,也可以是自定义 fallback
     * @throws Throwable
     */
    @Around("aopPoint() && @annotation(rateLimiter)")
    public Object around(ProceedingJoinPoint pjp, KeyRateLimiter rateLimiter) throws Throwable {

        // The method and arguments are read here only so the key strategy can use them.
        MethodSignature signature = (MethodSignature) pjp.getSignature();
        final Method method = signature.getMethod();
        final Object[] args = pjp.getArgs();

        String rawKey = rateLimiter.key();
        // The resolved key decides which calls share a budget; calls that resolve to the same key
        // are limited together.
        String parsedKey = keyExecutor.getKey(rawKey, rateLimiter.keyStrategy(), method, args, pjp.getTarget());
        logger.debug("wrench-kit工具,key限流管理,parsedKey="+parsedKey);

        //注解判断
        boolean allowed = algorithmExecutor.tryAccess(parsedKey, rateLimiter.permitsPerSecond(), rateLimiter.algorithmStrategy());

        if (!allowed) {
            // An empty fallbackMethod means the rejection is thrown as "key limit access".
            if (!rateLimiter.fallbackMethod().isEmpty()) {
                // Fallback errors, including a missing method, are logged and rethrown as a
                // generic limiter exception without a cause.
                try {
                    // 调用 fallback 方法并返回结果
                    return commonFallBack(pjp,rateLimiter.fallbackBean(),rateLimiter.fallbackMethod());
                } catch (Exception ex) {
                    // 如果 fallback 方法抛出异常，记录日志
                    logger.error("fallback error", ex);
                    // 抛出自定义异常
                    throw new WrenchKitLimterException("limit used，but fallback error");
                }
            } else {
                // 如果未指定 fallback 方法，直接抛出限流异常
                throw new WrenchKitLimterException("key limit access");
            }
        }
        // 如果未逾限，正常执行目标方法
        return pjp.proceed();
    }

    /**
     * 执行顺序
     * ip限流(1)先于key限流(2)执行
     */
    @Override
    public int getOrder() {
        // Runs after the IP aspect (order 1), so a call rejected by IP never reaches key
        // resolution.
        return 2;
    }
}
