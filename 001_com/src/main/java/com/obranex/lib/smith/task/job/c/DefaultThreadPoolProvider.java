/*
 * Supplies the shared Async.ASYNC executor as the thread pool whenever this provider is asked for
 * one.
 */
package com.obranex.lib.smith.task.job.c;

import com.obranex.lib.smith.task.api.IThreadPoolProvider;
import com.obranex.lib.smith.utils.Async;

import java.util.concurrent.ExecutorService;

public class DefaultThreadPoolProvider implements IThreadPoolProvider {
    @Override
    public ExecutorService provide() {
        return Async.ASYNC;
    }
}
