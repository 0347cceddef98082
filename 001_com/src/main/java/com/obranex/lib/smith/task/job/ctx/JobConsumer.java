/*
 * Polls a job service on a timer for jobs this process may run, turns each returned record into a
 * Job and runs it on the executor configured for its type. Each update tick fetches in two passes,
 * first types without resource tags and then types with them, each capped by free slots per type.
 * work registers a JobInfo, reserves resource tags, may add a heartbeat entry, and runs the job
 * under a read/write lock. A finally block reports the final state back unless a graph was
 * created, and undoes counters, tags and tracking. A second timer sends heartbeats for running
 * client jobs every 15 seconds.
 */
package com.obranex.lib.smith.task.job.ctx;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.obranex.lib.smith.easy.EasyString;
import com.obranex.lib.smith.task.api.IJobClient;
import com.obranex.lib.smith.task.e.RunnerResult;
import com.obranex.lib.smith.task.job.GraphCreatorJob;
import com.obranex.lib.smith.task.job.Job;
import com.obranex.lib.smith.task.job.JobProxy;
import com.obranex.lib.smith.task.job.d.JobConsumeConfig;
import com.obranex.lib.smith.task.job.d.JobData;
import com.obranex.lib.smith.task.job.d.JobExtraData;
import com.obranex.lib.smith.task.job.e.JobState;
import com.obranex.lib.smith.task.job.i.ICreatorClient;
import com.obranex.lib.smith.utils.Async;
import com.obranex.lib.smith.utils.SafeExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobConsumer {
    private static final Logger log = LoggerFactory.getLogger("JobConsumer");
    private final JobContext context;
    /**
     * Running-job counter per job type. The two consume passes create the entries and subtract the
     * counts from each type's limit, and work reads an entry assuming it already exists.
     */
    private final Map<String, AtomicInteger> active = new HashMap<>();
    /**
     * Handles of the two timers started in the constructor; release cancels both.
     */
    private final ScheduledFuture<?> updateFuture;
    private final ScheduledFuture<?> heartbeatFuture;

    static {
        // Sets a global fastjson default, so every serialization in the JVM writes repeated object
        // references out in full instead of as reference markers.
        JSON.DEFAULT_GENERATE_FEATURE |= SerializerFeature.DisableCircularReferenceDetect.getMask();
    }

    /**
     * Counts every job task that has started on an executor over the consumer's lifetime.
     */
    private final AtomicLong consumeCount = new AtomicLong();

    public long getConsumeCount() {
        return consumeCount.get();
    }

    /**
     * Jobs whose executor task has started and has not yet finished cleanup; stop waits until this
     * reaches zero.
     */
    private final AtomicInteger allActiveNumber = new AtomicInteger(0);
    /**
     * Exclusive jobs accepted but not yet cleaned up; while this is above zero, stopJobConsume
     * stays true and update fetches nothing.
     */
    private final AtomicInteger exclusiveJobNumber = new AtomicInteger(0);
    /**
     * Access records of IJobClient jobs in flight. The set is guarded by synchronizing on itself,
     * and heartbeat works on a snapshot of it.
     */
    private final Set<JobRpc.JobAccess> needHeartBeat = new HashSet<>();

    /**
     * The JobInfo for this id was put into infoMap by work, so it is marked running under the same
     * lock before the client runs. The returned RunnerResult state is then applied through
     * safeSetState.
     */
    private void run(Job client) {
        client.beforeRun();
        synchronized (infoMap) {
            JobInfo info = infoMap.get(client.data().id);
            info.isRunning = true;
            info.runningTime = new Date();
        }
        RunnerResult result = ((IJobClient) client).run();
        client.afterRun();
        client.data().safeSetState(result.jobState);
    }

    /**
     * @return 是否跳过make sure complete
     */
    private boolean create(Job graph) {
        // Each failing step writes its reason into the creator's message and returns false, so the
        // cleanup in work still finalizes the creator. True means the resolver was stored and
        // linked through rpc.
        Job resolver = ((ICreatorClient) graph).createGraph();
        // create graph's 'jobType' is 'normal' default'
        resolver.data().jobType = "normal";
        // GraphCreatorJob的createGraph方法必须返回与它自身一致的Job子类
        if (!graph.getClass().isAssignableFrom(resolver.getClass())) {
            graph.data().message = String.format("create graph failed: %s should extends %s", resolver.getClass(), graph.getClass());
            return false;
        }
        if (!context.rpc.create(resolver)) {
            graph.data().message = "create resolver failed";
            return false;
        }
        if (!context.rpc.creatorLink(graph, resolver)) {
            graph.data().message = "link resolver failed";
            return false;
        }
        String id = resolver.data().id;
        log.debug("create graph for GraphCreatorJob, id: {}", id);
        return true;
    }

    private void failed(Job client) {
        // Reached when the job implements neither IJobClient nor GraphCreatorJob; the offending
        // class goes into the message and the job is marked Failed.
        String tip = "at least select one of [<IJobClient>, <IJobGraphCreator>] to implement";
        client.data().message = String.format(
                "Client Job Type (%s) Error: %s",
                client.getClass(),
                tip
        );
        client.data().safeSetState(JobState.Failed);
    }

    /**
     * Fills a default message only when none is set, chosen by the final state. A Failed job with
     * unresolved out params gets the more specific text, and states not listed here keep their
     * empty message.
     */
    private void resolveMessage(Job client) {
        if (!EasyString.isEmpty(client.data().message)) {
            return;
        }
        switch (client.data().state) {
            case Failed:
                if (JobProxy.getOut(client).notResolved()) {
                    client.data().message = "out params not all resolved";
                } else {
                    client.data().message = "known reason failure";
                }
                break;
            case Canceled:
                client.data().message = "has been canceled";
                break;
            case Timeout:
                client.data().message = "job executor may already down for long time waiting reason on server";
                break;
            case Retry:
                client.data().message = "job need retry";
                break;
        }
    }

    /**
     * Final report for a job. It runs both when resource tags could not be reserved and in the run
     * task's cleanup, and it sends the serialized job back together with the lockIndex received at
     * consume time.
     */
    private void makeSureJobComplete(Job client, String lockIndex) {
        // set state failed if remain created or running
        client.data().safeSetState(JobState.Failed);
        // if message not set, set default for user better known
        resolveMessage(client);
        JobData.Wrap wrap = new JobData.Wrap();
        wrap.data = client.serialize();
        wrap.lockIndex = lockIndex;
        context.rpc.update(wrap);
    }

    /**
     * A null list means nothing was fetched. An exception from one wrap is logged with its
     * lockIndex, and the loop goes on with the next wrap.
     */
    private void work(List<JobData.Wrap> wraps) {
        if (wraps == null) {
            return;
        }
        for (JobData.Wrap wrap : wraps) {
            try {
                work(wrap);
            } catch (Throwable e) {
                log.error(wrap.lockIndex, e);
            }
        }
    }

    /**
     * Exclusive client jobs take the write lock and the others take the read lock. An exclusive
     * run therefore waits for running non-exclusive client jobs to finish and blocks new ones
     * until it ends.
     */
    private final ReentrantReadWriteLock jobRunLock = new ReentrantReadWriteLock();

    private void work(JobData.Wrap wrap) {
        JobData data = wrap.data;
        // The flag is raised first so the next update tick fetches nothing while this exclusive
        // job is pending or running; both exit paths below decrement the counter and clear the
        // flag at zero.
        if (data.isExclusive) {
            stopJobConsume.set(true);
            exclusiveJobNumber.incrementAndGet();
        }
        // Tracking entry for queryCurrentJobInfo. It holds a copy of the data so changes to the
        // live job do not alter it, and run sets isRunning later.
        JobInfo info = new JobInfo();
        info.consumeTime = new Date();
        info.data = data.copy();
        info.isRunning = false;
        synchronized (infoMap) {
            infoMap.put(data.id, info);
        }

        log.debug("consume: {}", data);
        // The entry was created by the consume pass that requested this type; it is only
        // incremented once the executor task starts.
        AtomicInteger count = this.active.get(data.type);
        assert(count != null);
        Job job = context.mapping.create(data);
        JobExtraData jobExtraData = new JobExtraData(wrap.remainRetryTime, wrap.remainTimeOutRetryTime);
        job.setJobExtraData(jobExtraData);
        log.debug("-> {}", job.getClass());
        // Reserves resource tags for the job. If that fails, the job is reported through
        // makeSureJobComplete right away and its exclusive count and info entry are undone, with
        // no heartbeat entry or executor task.
        StatusTags.Session session = context.resTags.consumeBegin(job);
        if (!session.suc) {
            try {
                makeSureJobComplete(job, wrap.lockIndex);
            } finally {
                if (data.isExclusive && exclusiveJobNumber.decrementAndGet() == 0) {
                    stopJobConsume.set(false);
                }
                synchronized (infoMap) {
                    infoMap.remove(data.id);
                }
            }
            return;
        }
        // Heartbeat key made of the numeric job id and the lock index; only IJobClient jobs are
        // registered.
        JobRpc.JobAccess access = new JobRpc.JobAccess();
        access.id = Long.parseLong(wrap.data.id);
        access.lockIndex = wrap.lockIndex;
        if (job instanceof IJobClient) {
            synchronized (needHeartBeat) {
                needHeartBeat.add(access);
                log.debug("heartbeat added, after size {}", needHeartBeat.size());
                log.debug("{}", needHeartBeat);
            }
        }
        // Runs on the executor from this type's config, so actual concurrency depends on that
        // executor as well as on the fetch limits.
        context.mapping.get(data.type).config.getExecutor().execute(() -> {
            boolean skipFinallyHandle = false;
            try {
                // The counters are raised inside the task, so a job still waiting in the executor
                // queue is not yet counted by active, allActiveNumber or consumeCount.
                count.incrementAndGet();
                allActiveNumber.incrementAndGet();
                consumeCount.incrementAndGet();
                if (job instanceof IJobClient) {
                    // data.isExclusive 是必须要独占一个job consumer
                    if (data.isExclusive) {
                        try {
                            jobRunLock.writeLock().lock();
                            run(job);
                        } finally {
                            jobRunLock.writeLock().unlock();
                        }
                    } else {
                        try {
                            jobRunLock.readLock().lock();
                            run(job);
                        } finally {
                            jobRunLock.readLock().unlock();
                        }
                    }
                } else if (job instanceof GraphCreatorJob) {
                    // True only when the resolver was created and linked; in that case the cleanup
                    // does not finalize the creator job.
                    skipFinallyHandle = create(job);
                } else {
                    failed(job);
                }
                // job's client is over !
            } finally {
                // Cleanup steps are collected as named actions and run together with the logger.
                // Job completion is skipped after a successful graph creation, and heartbeat
                // removal applies only to client jobs.
                SafeExecutor exec = new SafeExecutor();
                if (!skipFinallyHandle) {
                    exec.add("make sure job complete", () -> makeSureJobComplete(job, wrap.lockIndex));
                }
                if (job instanceof IJobClient) {
                    exec.add("remove heartbeat", () -> {
                        synchronized (needHeartBeat) {
                            needHeartBeat.remove(access);
                        }
                    });
                }
                exec.add("res tags consume end", () -> context.resTags.consumeEnd(session));
                exec.add("count decrement and get", count::decrementAndGet);
                exec.add("allActiveNumber decrement", allActiveNumber::decrementAndGet);
                if (data.isExclusive) {
                    exec.add("exclusiveJobNumber decrement and set false", () -> {
                        exclusiveJobNumber.decrementAndGet();
                        if (exclusiveJobNumber.get() == 0) {
                            stopJobConsume.set(false);
                        }
                    });
                }
                exec.add("remove info", () -> {
                    synchronized(infoMap) {
                        infoMap.remove(data.id);
                    }
                });
                exec.run(log);
            }
        });
    }

    private void consumeWithoutResTags() {
        log.debug("consumeWithoutResTags start");
        Set<JobConsumeConfig> copy = context.mapping.getConsumeConfigs(false);
        log.debug("consumeWithoutResTags get config ok");
        if (copy.isEmpty()) {
            return;
        }
        // Each config's limit is reduced by the running count for its type and capped at 3 per
        // tick, and the configs are mutated in place. For example, a limit of 5 with 1 running
        // asks for min(3, 4) = 3 jobs, while a limit of 2 with 2 running leaves 0 and the type is
        // left out.
        Set<JobConsumeConfig> query = new HashSet<>();
        for (JobConsumeConfig config : copy) {
            if (!active.containsKey(config.type)) {
                active.put(config.type, new AtomicInteger());
            }
            config.limit -= active.get(config.type).get();
            assert(config.limit >= 0);
            if (config.limit > 0) {
                config.limit = Math.min(3, config.limit); // once consume 3 job
                query.add(config);
            }
        }
        if (query.isEmpty()) {
            return;
        }
        Set<String> machineTags = context.machineTags.get();
        // All untagged types are fetched in one call, with an empty resource-tag set.
        List<JobData.Wrap> wraps = context.rpc.consume(query, machineTags, Collections.emptySet());
        log.debug("consumeWithoutResTags consume ok");
        work(wraps);
        log.debug("consumeWithoutResTags end");
    }

    /**
     * Types with resource tags are fetched one config at a time, one job per call. The tags are
     * flushed and re-read before each call, so each request sees the state left by work for the
     * previous job.
     */
    private void consumeWithResTags() {
        log.debug("consumeWithResTags start");
        Set<JobConsumeConfig> copy = context.mapping.getConsumeConfigs(true);
        log.debug("consumeWithResTags getConsumeConfigs ok");
        if (copy.isEmpty()) {
            return;
        }
        log.debug("consumeWithResTags for loop start");
        for (JobConsumeConfig config : copy) {
            if (!active.containsKey(config.type)) {
                active.put(config.type, new AtomicInteger());
            }
            // Free slots for this type; at zero or below, the type is skipped for this tick.
            int limit = config.limit - active.get(config.type).get();
            if (limit <= 0) {
                continue;
            }
            context.resTags.flushOpt();
            Set<String> machineTags = context.machineTags.get();
            Set<String> resTags = context.resTags.get();
            Set<JobConsumeConfig> query = new HashSet<>();
            config.limit = 1;
            query.add(config);
            List<JobData.Wrap> wraps = context.rpc.consume(query, machineTags, resTags);
            work(wraps);
        }
        log.debug("consumeWithResTags end");
    }

    /**
     * stop is set only by stop(), and stopJobConsume while exclusive jobs are in flight; both only
     * make update return early.
     */
    private final AtomicBoolean stop = new AtomicBoolean(false);
    private final AtomicBoolean stopJobConsume = new AtomicBoolean(false);

    /**
     * Scheduled tick. It does nothing after stop() or while an exclusive job is in flight, and
     * otherwise runs the untagged pass before the tagged pass.
     */
    private void update() {
        try {
            if (stop.get()) {
                return;
            }
            if (stopJobConsume.get()) {
                return;
            }
            log.debug("update start");
            consumeWithoutResTags();
            consumeWithResTags();
            log.debug("update end");
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    private void heartbeat() {
        if (needHeartBeat.isEmpty()) {
            return;
        }
        log.debug("heart byte size {}", needHeartBeat.size());
        log.debug("{}", needHeartBeat);
        Set<JobRpc.JobAccess> handle;
        // The copy is taken under the lock so the rpc call runs without holding it while tasks add
        // or remove entries.
        synchronized(needHeartBeat) {
            handle = new HashSet<>(needHeartBeat);
        }
        log.debug("handle size {}", handle.size());
        log.debug("{}", handle);
        if (handle.isEmpty()) {
            return;
        }
        context.rpc.heartbeat(handle);
    }

    /**
     * Both timers start immediately: update every sep in the given unit, and heartbeat every 15
     * seconds.
     */
    public JobConsumer(long sep, TimeUnit unit, JobContext context) {
        this.context = context;
        this.updateFuture = Async.schedule(sep, unit, this::update);
        this.heartbeatFuture = Async.schedule(15, TimeUnit.SECONDS, this::heartbeat);
    }

    /**
     * Cancels both timers without interrupting a tick already running. Each cancel has its own
     * try, and running jobs are not waited for.
     */
    public void release() {
        try {
            if (!updateFuture.isCancelled()) {
                updateFuture.cancel(false);
            }
        }
        catch (Throwable throwable) {
            log.error("release updateFuture failed", throwable);
        }
        try {
            if (!heartbeatFuture.isCancelled()) {
                heartbeatFuture.cancel(false);
            }
        }
        catch (Throwable throwable) {
            log.error("release heartbeatFuture failed", throwable);
        }
    }

    /**
     * Blocks the caller: new fetches stop first, then it checks once a second until every started
     * job task has finished cleanup, and only then cancels the timers.
     */
    public void stop() throws InterruptedException {
        this.stop.set(true);
        while (this.allActiveNumber.get() > 0) {
            Thread.sleep(1000);
        }
        release();
    }

    /**
     * Maps job id to JobInfo and is guarded by synchronizing on the map. work adds entries, and
     * the cleanup or the resource-tag failure path removes them.
     */
    private final Map<String, JobInfo> infoMap = new HashMap<>();

    /**
     * Returns clones, so callers read the entries without holding the lock and without seeing
     * later changes.
     */
    public List<JobInfo> queryCurrentJobInfo() {
        List<JobInfo> result = new ArrayList<>();
        synchronized (infoMap) {
            for (JobInfo i : infoMap.values()) {
                result.add(i.clone());
            }
        }
        return result;
    }
}
