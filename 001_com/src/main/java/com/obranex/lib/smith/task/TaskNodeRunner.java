/*
 * Holds the executor that a node's work is submitted to, defaulting to Async.ASYNC, and the thread
 * currently running it. Both are volatile, so a write from one thread is seen by reads from
 * others.
 */
package com.obranex.lib.smith.task;

import com.obranex.lib.smith.task.api.ITaskRunner;
import com.obranex.lib.smith.utils.Async;

import java.util.concurrent.ExecutorService;

public abstract class TaskNodeRunner<T extends TaskNodeRunner<T>> extends TaskNodeCheck<T> implements ITaskRunner {

    //// implement ITaskRunner

    // thread-executor
    volatile ExecutorService threadExecutor = Async.ASYNC;

    @Override
    public void setThreadPool(ExecutorService executor) {
        // Affects only later submissions; work already given to the previous executor stays there.
        threadExecutor = executor;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadExecutor;
    }

    // thread currently running this task
    volatile Thread myThread;

}
