/*
 * Around advice for methods marked @IpRateLimiter, keyed on the caller's IP. A whitelisted IP goes
 * straight to the target without touching the limiter, and a blacklisted IP is always rejected
 * with WrenchKitLimterException. Any other IP goes to the shared algorithm executor with the
 * annotation's rate and algorithm. A rejected call runs the configured fallback through
 * AbstractCommonLimiter, or throws if none is named. The order value 1 puts this check before the
 * key limiter.
 */
package top.dorlavel.wrench.limiter.aop;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;

import top.dorlavel.wrench.limiter.annotation.IpRateLimiter;
import top.dorlavel.wrench.limiter.config.RateLimiterIpListAutoProperties;
import top.dorlavel.wrench.limiter.exception.WrenchKitLimterException;
import top.dorlavel.wrench.limiter.strategy.algorithm.RateLimiterAlgorithmExecutor;
import top.dorlavel.wrench.limiter.utils.IpUtil;

/**
 * ip限流控制
 *
 * common
 * @see AbstractCommonLimiter
 * @see IpRateLimiter 注解配置限流的详细信息
 * 1.ip白名单,在白名单的ip,不会被限流
 * 2.ip黑名单,在黑名单的ip,所有请求会被拒绝
 * 3.其他情况,使用默认的参数,或者注解中的参数,进行限流
 *
 * 注解:
 * 如果,需要单独对某个请求,进行特定的限流策略
 * 定义:@IpRateLimiter(permitsPerSecond = 1,algorithmStrategy = AlgorithmStrategyEnum.TOKEN_BUCKET ,fallbackMethod = "testXXXFallBack" )
 * 每秒只允许一个请求
 * 使用:@RequestMapping(value = "/test2",method = RequestMethod.POST)
 * @IpRateLimiter
 * 注:限流切面的执行顺序见 getOrder
 */
@Aspect
public class IpRateLimiterAspect extends AbstractCommonLimiter implements  Ordered {

    Logger logger = LoggerFactory.getLogger(IpRateLimiterAspect.class) ;

    @Autowired
    private RateLimiterAlgorithmExecutor algorithmExecutor;

    @Autowired
    private RateLimiterIpListAutoProperties ipListAutoProperties;

    /**
     * 注解点切面,只匹配带有 @IpRateLimiter 注解的方法
     *
     * 在 @Aspect中，返回类型为 void 的方法，会被当作一个切点（Pointcut）的声明。即使它是一个没有任何方法体的空方法，由于其存在，它定义了一个规则，用于匹配程序中的特定连接点（Join Point）。
     *
     * 只是定义一个规则支持哪些方法使用,拦截的代码在 @Around拦截处
     */
    @Pointcut("@annotation(top.dorlavel.wrench.limiter.annotation.IpRateLimiter)")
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
    public Object around(ProceedingJoinPoint pjp, IpRateLimiter rateLimiter) throws Throwable {
        // Only the IP string is passed as the limiter key, with no method information added here.
        String ip = IpUtil.getClientIp();
        logger.debug("wrench-kit工具,ip限流管理,ip="+ip);

        //1.ip白名单，不限流
        if(ipListAutoProperties.inWhiteList(ip)){
            // The whitelist is checked first, so an IP on both lists is still let through.
            return pjp.proceed();
        }
        //2.ip黑名单,拒绝
        if(ipListAutoProperties.inBlackList(ip)){
            throw new WrenchKitLimterException("ip in ipBlackList") ;
        }
        //3.注解判断
        boolean allowed = algorithmExecutor.tryAccess(ip, rateLimiter.permitsPerSecond(), rateLimiter.algorithmStrategy());

        if (!allowed) {
            // An empty name (the default) means no fallback, so the rejection is thrown.
            if (!rateLimiter.fallbackMethod().isEmpty()) {
                // Any failure, including a fallback that cannot be found, is logged and replaced
                // by a new exception that does not carry the original as its cause.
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
                throw new WrenchKitLimterException("ip limit access");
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
        // A lower order value is applied first, so the IP check wraps the key check (2) when a
        // method has both annotations.
        return 1;
    }
}
