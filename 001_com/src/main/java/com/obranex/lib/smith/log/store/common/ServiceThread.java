package com.obranex.lib.smith.log.store.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A background service on its own daemon thread: run() loops until isStopped(), pausing with
 * waitForRunning; shutdown() stops it, wakes it and waits up to getJointime() for it to end.
 */
public abstract class ServiceThread implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(ServiceThread.class);

    private Thread thread;
    private volatile boolean stopped = false;
    /**
     * Guarded by this object's monitor; it remembers a wakeup that came while no one was waiting.
     */
    private boolean notified = false;

    public abstract String getServiceName();

    public long getJointime() {
        // 90 seconds.
        return 90 * 1000;
    }

    public synchronized void start() {
        // Only the first call starts a thread. thread is never cleared, so start does nothing
        // after shutdown.
        if (thread != null) {
            return;
        }
        stopped = false;
        thread = new Thread(this, getServiceName());
        // A daemon thread, so a running service does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    public void shutdown() {
        stopped = true;
        // Wakes a waiting run() so it sees stopped now rather than after its interval.
        wakeup();
        Thread t = thread;
        if (t == null) {
            return;
        }
        try {
            t.join(getJointime());
        } catch (InterruptedException e) {
            log.warn("{} interrupted while shutting down", getServiceName());
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
    }

    public synchronized void wakeup() {
        notified = true;
        notifyAll();
    }

    /**
     * Waits up to interval ms unless woken; a wakeup given before the call ends the wait at once.
     */
    protected synchronized void waitForRunning(long interval) throws InterruptedException {
        if (!notified) {
            wait(interval);
        }
        // Cleared either way, so one wakeup ends at most one wait.
        notified = false;
    }

    public boolean isStopped() {
        return stopped;
    }
}
