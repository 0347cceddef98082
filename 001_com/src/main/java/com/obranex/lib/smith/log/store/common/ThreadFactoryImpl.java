/*
 * Creates threads for executors from one counter per factory, so names from a factory do not
 * repeat.
 */
package com.obranex.lib.smith.log.store.common;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Daemon threads named prefix + running number, e.g. "StoreScheduledThread1".
 */
public class ThreadFactoryImpl implements ThreadFactory {
    private final AtomicLong index = new AtomicLong(0);
    private final String prefix;

    public ThreadFactoryImpl(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        // incrementAndGet runs before the name is built, so numbering starts at 1, and the atomic
        // counter gives concurrent callers distinct numbers.
        Thread thread = new Thread(r, prefix + index.incrementAndGet());
        // Daemon threads do not keep the JVM alive.
        thread.setDaemon(true);
        return thread;
    }
}
