/*
 * Base for annotated request objects. execute reflects over the subclass's methods, fields and
 * classes to build a RequestImpl, then runs it under a retry policy. The policy and the maximum
 * attempt count come lazily from the first RetryConfig found for the class.
 */
package com.obranex.lib.smith.net;

import com.obranex.lib.smith.utils.LazyInit;
import com.obranex.lib.smith.utils.Reflector;
import com.obranex.lib.smith.utils.Retry;
import com.obranex.lib.smith.utils.a.RetryConfig;
import lombok.SneakyThrows;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Request {
    /**
     * Waits in milliseconds, retrying on IOException; used when no RetryConfig is found.
     */
    private static final Retry DEFAULT_RETRY = new Retry(new long[]{1000, 1000, 1000, 5000, 10000}, new Class[]{IOException.class});

    static volatile boolean IS_SET_NO_EXECUTE_THREAD_ID = false;
    static volatile long NO_EXECUTE_THREAD_ID = -1;

    /**
     * 设置禁止请求的线程
     * @param thread 指定线程
     */
    public static void setNoExecuteThread(Thread thread){
        // The id is written before the volatile flag, so a thread that reads the flag as true also
        // sees the id.
        NO_EXECUTE_THREAD_ID = thread.getId();
        IS_SET_NO_EXECUTE_THREAD_ID = true;
    }

    private final LazyInit<RetryConfig> retryConfig = new LazyInit<>(()->{
        return Reflector.Annotation.findFirst(this.getClass(), RetryConfig.class);
    });

    private final LazyInit<Integer> retryDefaultMaxCount = new LazyInit<>(()->{
        RetryConfig config = retryConfig.get();
        // Without a RetryConfig the default is 16 attempts.
        return config==null?16:config.count();
    });

    private final LazyInit<Retry> retry = new LazyInit<>(()->{
        RetryConfig config = retryConfig.get();
        return config==null ? DEFAULT_RETRY : new Retry(config.waitTime(), config.keepSilence(), config.exceptions());
    });


    /**
     * 执行请求
     * @return 请求结果
     */
    public Response execute(){
        return execute(retryDefaultMaxCount.get().intValue());
    }

    /**
     * 执行请求
     * @return 请求结果
     */
    public Response execute(int maxCount){
        // impl(this) runs inside the supplier, so each attempt rebuilds the RequestImpl from
        // current field values.
        return retry.get().get(maxCount, ()->impl(this).execute());
    }

    public RequestImpl impl() throws UnsupportedEncodingException, InvocationTargetException, IllegalAccessException {
        return impl(this);
    }

    @SneakyThrows
    public static String encode(String uri) {
        return URLEncoder.encode(uri, StandardCharsets.UTF_8.name());
    }

    public static RequestImpl impl(Object request) throws UnsupportedEncodingException, InvocationTargetException, IllegalAccessException {
        RequestImpl impl = new RequestImpl();
        Class<?> cls = request.getClass();

        {
            // Methods are applied first, then fields, then classes.
            for(Method method : Reflector.Method.findAll(cls)){
                impl.setReflectMethod(request, method);
            }
        }

        {
            for(Field field : Reflector.Field.findAll(cls)){
                impl.setReflectField(request, field);
            }
        }

        {
            for(Class<?> clazz : Reflector.Cls.findAll(cls)){
                impl.setReflectClass(clazz);
            }
        }

        return impl;
    }

    @SneakyThrows
    public static Response execute(Object request){
        return impl(request).execute();
    }
}
