/*
 * Runs as the graph node for a single job. It fires the graph's listener before and after the
 * job's input and list parameters are resolved, then waits for the job to reach a complete state.
 * Finally it fires COMPLETE and maps the final state to a runner result.
 */
package com.obranex.lib.smith.task.job.graph;

import com.obranex.lib.smith.task.TaskNodeRunner;
import com.obranex.lib.smith.task.e.RunnerResult;
import com.obranex.lib.smith.task.job.Job;
import com.obranex.lib.smith.task.job.JobProxy;
import com.obranex.lib.smith.task.job.e.JobEvent;
import com.obranex.lib.smith.task.job.e.JobState;

import java.util.concurrent.atomic.AtomicInteger;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobObserver extends TaskNodeRunner<JobObserver> {
    private static final Logger log = LoggerFactory.getLogger("TaskJobNode");
    private final String name;
    private final String onlyId;
    private final Job job;
    private final JobGraphObserver observer;
    @Override
    public String getName() {
        return name;
    }
    @Override
    public String getType() {
        return job.data().type;
    }
    @Override
    public String onlyId() {
        return onlyId;
    }

    /**
     * Shared by all graphs, so ids start at 1 and are unique within the process.
     */
    static class IdAlloc{
        static final AtomicInteger i=new AtomicInteger(0);
    }

    public JobObserver(Job link, JobGraphObserver graph) {
        this.observer=graph;
        this.job = link;
        // For id 7 and type build, the name is [7]build.
        this.name = String.format("[%s]%s",job.data().id, job.data().type);
        this.onlyId=String.valueOf(IdAlloc.i.incrementAndGet());
    }


    @Override
    @SneakyThrows
    public RunnerResult run() {
        observer.cb.on(job, JobEvent.BEFORE_PARAMS_RESOLVED);
        JobProxy.getIn(job).resolve();
        JobProxy.getList(job).resolve();
        observer.cb.on(job, JobEvent.AFTER_PARAMS_RESOLVED);
        // 等待任务进入完成状态
        while (!job.data().state.complete) {
            // Polls every 100 ms; Retry is not complete, so a retried job keeps this node waiting.
            Thread.sleep(100L);
        }
        observer.cb.on(job, JobEvent.COMPLETE);
        // Only Passed counts as success; Failed, Canceled and Timeout all return Failed.
        if (job.data().state == JobState.Passed) {
            return RunnerResult.Passed;
        } else {
            return RunnerResult.Failed;
        }
    }
}
