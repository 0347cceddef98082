/*
 * Lock built on one atomic flag: lock busy-waits until it flips the flag from false to true, and
 * unlock clears it.
 */
package com.obranex.lib.smith.log.store.lock;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Spin lock for short critical sections; not reentrant.
 */
public class PutMessageSpinLock implements PutMessageLock {
    private final AtomicBoolean locked = new AtomicBoolean(false);

    @Override
    public void lock() {
        while (!locked.compareAndSet(false, true)) {
            // Hints the processor that this is a busy-wait loop.
            Thread.onSpinWait();
        }
    }

    @Override
    public void unlock() {
        locked.set(false);
    }
}
