/*
 * Holds a job type's run settings, either as set field by field or copied from a JobConfig. The
 * defaults are one concurrent run, three retries, retry on timeout with three timeout retries, the
 * default thread pool provider and no exclusivity.
 */
package com.obranex.lib.smith.task.job.d;

import com.obranex.lib.smith.task.api.IThreadPoolProvider;
import com.obranex.lib.smith.task.job.a.JobConfig;
import com.obranex.lib.smith.task.job.c.DefaultThreadPoolProvider;
import com.obranex.lib.smith.task.job.e.TimeOutAction;

import java.util.concurrent.ExecutorService;

import lombok.SneakyThrows;

public class JobConfigData {
    public String type;
    public int limit = 1;

    public int retryLimit = 3;

    public TimeOutAction timeOutAction = TimeOutAction.Retry;

    public int timeOutRetryLimit = 3;

    public Class<? extends IThreadPoolProvider> thread = DefaultThreadPoolProvider.class;

    public boolean exclusive = false;

    /**
     * Builds a new provider through its public no-argument constructor on every call and returns
     * that provider's executor; reflection failures are rethrown unchecked.
     */
    @SneakyThrows
    public ExecutorService getExecutor() {
        return thread.getConstructor().newInstance().provide();
    }

    public JobConfigData() {
    }

    public JobConfigData(JobConfig config) {
        this.type = config.type();
        this.limit = config.limit();
        this.thread = config.thread();
        this.retryLimit = config.retryLimit();
        this.timeOutAction = config.timeOutAction();
        this.timeOutRetryLimit = config.timeOutRetryLimit();
        this.exclusive = config.exclusive();
    }
}
