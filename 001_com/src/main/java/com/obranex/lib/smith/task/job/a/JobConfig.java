/*
 * Runtime-retained annotation on job classes that supplies a required type name and execution
 * settings: retry limits, a limit defaulting to 1, a timeout action defaulting to Retry, an
 * exclusive flag, and the thread pool provider class, which defaults to DefaultThreadPoolProvider.
 */
package com.obranex.lib.smith.task.job.a;

import com.obranex.lib.smith.task.api.IThreadPoolProvider;
import com.obranex.lib.smith.task.job.c.DefaultThreadPoolProvider;
import com.obranex.lib.smith.task.job.e.TimeOutAction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface JobConfig {

    String type();

    int retryLimit() default 3;

    int limit() default 1;

    TimeOutAction timeOutAction() default TimeOutAction.Retry;

    int timeOutRetryLimit() default 3;

    boolean exclusive() default false;

    Class<? extends IThreadPoolProvider> thread() default DefaultThreadPoolProvider.class;

}
