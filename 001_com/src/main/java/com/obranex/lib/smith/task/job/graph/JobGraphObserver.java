/*
 * Turns a job and its dependency tree into a graph of JobObserver nodes, one per job, rooted at
 * the starting job. Each job is registered with the JobStateUpdater as its node is built. The root
 * is what the TaskExecutor runs through self, and every node calls the single listener held in cb.
 */
package com.obranex.lib.smith.task.job.graph;

import com.obranex.lib.smith.task.TaskExecutor;
import com.obranex.lib.smith.task.job.Job;
import com.obranex.lib.smith.task.job.cb.IJobEvent;
import com.obranex.lib.smith.task.job.ctx.JobStateUpdater;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobGraphObserver extends TaskExecutor<JobObserver> {
    private static final Logger log = LoggerFactory.getLogger("JobObserver");

    private final JobObserver root;
    protected final JobStateUpdater updater;
    private final Map<Job, JobObserver> created = new HashMap<>();
    @Override
    public JobObserver self(){
        return root;
    }

    private final static IJobEvent DEFAULT_CALLBACK=(job,event)->{};

    /**
     * Never null: it starts as a no-op, and addEventListener rejects null and keeps the previous
     * listener; a new listener replaces the old one instead of adding to it.
     */
    IJobEvent cb=DEFAULT_CALLBACK;
    public void addEventListener(IJobEvent listener){
        if(listener==null){
            log.error("addEventListener should not null");
            return;
        }
        cb=listener;
    }

    public JobGraphObserver(Job link, JobStateUpdater updater) {
        Set<Job> set=new HashSet<>();
        this.updater=updater;
        root = create(link, set);
    }

    protected JobObserver init(Job job) {
        JobObserver node = new JobObserver(job, this);
        updater.add(job, true);
        return node;
    }


    /**
     * A job reached again shares its existing observer; one reached through a cycle is skipped, so
     * each job gets one observer.
     */
    private JobObserver create(Job job, Set<Job> set) {
        if (!set.add(job)) {
            return created.get(job);
        }
        JobObserver node = init(job);
        for (Job child : job.dependencies()) {
            JobObserver n = create(child, set);
            if (n == null) continue;
            node.addDependency(n);
        }
        // Recorded only after all children are built, so a job still on the current path has no
        // entry yet and yields null.
        created.put(job, node);
        return node;
    }
}
