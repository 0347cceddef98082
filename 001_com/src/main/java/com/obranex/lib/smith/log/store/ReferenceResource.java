package com.obranex.lib.smith.log.store;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Reference-counted resource. The owner's reference is dropped by shutdown(); cleanup(ref) runs
 * once the count reaches zero, and a holder still keeping it after intervalForcibly ms is
 * ignored by a later shutdown call.
 */
public abstract class ReferenceResource {
    /**
     * Starts at 1 for the owner's own reference, which the first shutdown drops.
     */
    protected final AtomicLong refCount = new AtomicLong(1);
    protected volatile boolean available = true;
    protected volatile boolean cleanupOver = false;
    private volatile long firstShutdownTimestamp = 0;

    public synchronized boolean hold() {
        if (isAvailable()) {
            // A count at 0 or below means cleanup has begun, so the increment is undone and the
            // hold refused.
            if (refCount.getAndIncrement() > 0) {
                return true;
            }
            refCount.getAndDecrement();
        }
        return false;
    }

    public boolean isAvailable() {
        return available;
    }

    public void shutdown(final long intervalForcibly) {
        // On the first call, new holds are refused, the time is noted and the owner's reference is
        // dropped.
        if (available) {
            available = false;
            firstShutdownTimestamp = System.currentTimeMillis();
            release();
        } else if (getRefCount() > 0 && System.currentTimeMillis() - firstShutdownTimestamp >= intervalForcibly) {
            // Forces the count negative so cleanup runs despite holders. For example, 3 becomes
            // -1003, then -1004 after release.
            refCount.set(-1000 - getRefCount());
            release();
        }
    }

    public void release() {
        long value = refCount.decrementAndGet();
        if (value > 0) {
            return;
        }
        // Every release that leaves the count at or below zero calls cleanup again. Holding the
        // monitor keeps it from overlapping hold().
        synchronized (this) {
            cleanupOver = cleanup(value);
        }
    }

    public long getRefCount() {
        return refCount.get();
    }

    public abstract boolean cleanup(final long currentRef);

    public boolean isCleanupOver() {
        return refCount.get() <= 0 && cleanupOver;
    }
}
