/*
 * Runs the fallback for a rejected call. The target is the Spring bean of the annotation's
 * fallbackBean type, or the intercepted object when that is left as void.class. The fallback is
 * looked up by name with the intercepted method's exact parameter types and is called with the
 * same arguments.
 */
package top.dorlavel.wrench.limiter.aop;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * 通用处理
 * 注入:applicationContext 获取 fallBack实现类 Bean
 */
public abstract class AbstractCommonLimiter {

    /**
     * Filled by field injection, so this only works when the subclass instance is a Spring bean.
     */
    @Autowired
    protected ApplicationContext applicationContext;

    /**
     * 限流,执行 fallback 类的指定方法
     */
    protected Object commonFallBack(ProceedingJoinPoint pjp, Class<?> fallbackBean,String fallbackMethod) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        MethodSignature signature = (MethodSignature) pjp.getSignature();
        final Method method = signature.getMethod();
        final Object[] args = pjp.getArgs();

        Object fallbackTarget = null ;
        // void.class is the annotation default and means "not specified".
        if(fallbackBean != void.class){
            fallbackTarget = applicationContext.getBean(fallbackBean);
        }else{
            fallbackTarget =pjp.getTarget();
        }

        // getDeclaredMethod does not search superclasses, and the parameter types must match
        // exactly; a miss throws NoSuchMethodException.
        Method actFallbackMethod = fallbackTarget.getClass().getDeclaredMethod(fallbackMethod, method.getParameterTypes());
        // Lets a private fallback method be called.
        actFallbackMethod.setAccessible(true);
        return actFallbackMethod.invoke(fallbackTarget,args);
    }


}
