/*
 * Builds process-unique UUIDs: the counter fills the high 64 bits and the current millis fill the
 * low 64 bits, so uniqueness comes from the counter.
 */
package com.obranex.launcher.util;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class UUIDUtil {

    private static final ThreadSafeUUIDGenerator GENERATOR = new ThreadSafeUUIDGenerator();

    public static synchronized UUID uuid() {
        return GENERATOR.uuid();
    }

    private static class ThreadSafeUUIDGenerator {
        private final AtomicLong counter = new AtomicLong(0);

        public UUID uuid() {
            // Example: the third call, made at time t, returns new UUID(2, t).
            return new UUID(counter.getAndIncrement(), System.currentTimeMillis());
        }
    }

    private UUIDUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
