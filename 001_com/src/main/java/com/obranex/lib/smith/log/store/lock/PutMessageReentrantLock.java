package com.obranex.lib.smith.log.store.lock;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Blocking lock: waiting writers sleep instead of spinning.
 */
public class PutMessageReentrantLock implements PutMessageLock {
    /**
     * Reentrant. An unlock from a thread not holding it throws IllegalMonitorStateException.
     */
    private final ReentrantLock lock = new ReentrantLock();

    @Override
    public void lock() {
        lock.lock();
    }

    @Override
    public void unlock() {
        lock.unlock();
    }
}
