/*
 * Keeps local Job objects in step with the server by polling it at a fixed interval for every
 * observed job, deserializing each fresh JobData into its Job and dropping the job once its state
 * is complete. add registers jobs; release stops the schedule and forgets them. All access to
 * observer from these methods goes through this object's monitor, except the isEmpty check and the
 * key snapshot in loop.
 */
package com.obranex.lib.smith.task.job.ctx;

import com.obranex.lib.smith.task.job.Job;
import com.obranex.lib.smith.task.job.d.JobData;
import com.obranex.lib.smith.utils.Async;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobStateUpdater {
    private static final Logger log = LoggerFactory.getLogger("ManagerJobStateUpdate");

    private final JobContext context;

    private final ScheduledFuture<?> future;

    public JobStateUpdater(long interval, TimeUnit timeUnit, JobContext context) {
        // The observer map is initialised before this body runs, and loop returns early while it
        // is empty.
        this.future = Async.schedule(interval, timeUnit, this::loop);
        this.context = context;
    }

    public void release() {
        if(future.isCancelled())
            return;
        // cancel(false) lets a loop that is already running finish; the clear below then drops
        // whatever it left behind.
        future.cancel(false);
        synchronized (this) {
            observer.clear();
        }
    }

    private void loop() {
        if(observer.isEmpty())
            return;
        // The ids are copied so that the remote query runs on a fixed set while jobs are added or
        // removed.
        Set<String> querySet = new HashSet<>(observer.keySet());
        //不需要锁
        for (JobData data : context.rpc.queryData(querySet)) {
            synchronized (this) {
                Job job = observer.get(data.id);
                // The job may have been removed or cleared since the snapshot, so its absence is
                // skipped.
                if(job == null)
                    continue;
                job.deserialize(data);

                // Once complete, a job is no longer polled.
                if (job.data().state.complete)
                    observer.remove(data.id);
            }
        }
    }

    private final Map<String, Job> observer = new ConcurrentHashMap<>();

    public synchronized void add(Job job, boolean isObserver) {
        if(isObserver) {
            // A job whose id is already observed is ignored, so the first Job object registered
            // for an id stays in place.
            if(observer.containsKey(job.data().id))
                return;
            observer.put(job.data().id, job);
        }else{
            throw new RuntimeException("not supported");
        }
    }
}
