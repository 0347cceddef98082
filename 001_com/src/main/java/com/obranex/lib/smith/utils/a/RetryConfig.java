package com.obranex.lib.smith.utils.a;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Retry settings of a request class, looked up on the class, its superclasses and enclosing classes.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface RetryConfig {
    // Retries after the first attempt.
    int count() default 16;

    // Wait in ms before each retry; past the end the last entry is reused.
    long[] waitTime() default {1000, 1000, 1000, 5000, 10000};

    // With the defaults above, 16 retries wait 1, 1, 1 and 5 s, then 10 s eleven times, 128 s in
    // all.
    boolean keepSilence() default false;

    Class<? extends Throwable>[] exceptions() default {IOException.class};
}
