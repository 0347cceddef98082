package com.obranex.lib.smith.log.store.lock;

/**
 * Used when trying to put message
 */
public interface PutMessageLock {
    /**
     * Each call must be matched by exactly one unlock call.
     */
    void lock();

    void unlock();
}
