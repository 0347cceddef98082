/*
 * A runnable job that also carries the executor it runs on; cancellation is allowed unless
 * enableToCancel is overridden.
 */
package com.obranex.lib.smith.task.api;

import java.util.concurrent.ExecutorService;

/**
 * 在调用 run 之前需要设置好 threadPool
 *
 */
public interface ITaskRunner extends IJob {
    void setThreadPool(ExecutorService service);
    ExecutorService getThreadPool();
    default boolean enableToCancel(){
        return true;
    }
}
