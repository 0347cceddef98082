/*
 * Holds one RPC client together with the job-type mapping, machine tags and resource tags. It
 * starts a state updater ticking every 5 seconds and a consumer ticking every consumeSep. release
 * cancels both timers directly, while stop shuts down on another thread and reports through
 * callbacks.
 */
package com.obranex.lib.smith.task.job.ctx;

import com.obranex.lib.smith.task.job.Job;
import com.obranex.lib.smith.task.job.d.Tags;
import com.obranex.lib.smith.task.job.graph.JobGraphObserver;
import com.obranex.lib.smith.utils.Async;
import com.obranex.lib.smith.utils.VarOp;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobContext {
    private static final Logger log = LoggerFactory.getLogger(JobContext.class);
    public final JobRpc rpc;
    public JobStateUpdater updater;
    public JobConsumer consumer;
    public final JobTypeMapping mapping = new JobTypeMapping();
    public final Tags machineTags = new Tags();
    public final StatusTags resTags = new StatusTags();

    public JobContext(JobRpc rpc, long consumeSep, TimeUnit unit) {
        this.rpc = rpc;
        this.updater = new JobStateUpdater(5, TimeUnit.SECONDS, this);
        this.consumer = new JobConsumer(consumeSep, unit, this);
    }

    public JobGraphObserver observer(Job start) {
        return new JobGraphObserver(start, this.updater);
    }

    public void release() {
        try {
            this.updater.release();
            this.consumer.release();
        }
        catch (Throwable throwable) {
            log.error("release updater failed", throwable);
        }
    }

    public void stop() {
        this.stop(() -> {}, t -> {});
    }

    /**
     * Runs on Async.INFINITE so the caller is not blocked. The updater is released first, then
     * consumer.stop waits for running jobs. error receives any throwable from consumer.stop or
     * from success itself.
     */
    public void stop(VarOp.CallE success, VarOp.Apply<Throwable> error) {
        Async.INFINITE.execute(() -> {
            try {
                this.updater.release();
            }
            catch (Throwable throwable) {
                log.error("stop updater failed", throwable);
            }
            try {
                this.consumer.stop();
                success.on();
            } catch (Throwable throwable) {
                error.on(throwable);
            }
        });
    }

    @Deprecated
    public void Stop(VarOp.CallE success, VarOp.Apply<Throwable> error) {
        this.stop(success, error);
    }

}
