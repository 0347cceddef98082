/*
 * Drives the job framework end to end against a local job server stub. Small Add, Total and
 * TotalRun job types are declared, then wired into graphs in which one job's input resolves from
 * another job's output. The graphs are submitted through a JobRpc and watched through a
 * JobGraphObserver until the graph's TaskResult is known. The server tests register their job
 * classes in the context's mapping before submitting, and call ctx.release() once the wait is
 * over. The last test checks list parameter ordering and needs no server.
 */
package com.obranex.lib.smith.task.job;

import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.net.annotations.RequestProtocol;
import com.obranex.lib.smith.task.api.IJobClient;
import com.obranex.lib.smith.task.e.RunnerResult;
import com.obranex.lib.smith.task.e.TaskResult;
import com.obranex.lib.smith.task.job.a.JobConfig;
import com.obranex.lib.smith.task.job.ctx.JobContext;
import com.obranex.lib.smith.task.job.ctx.JobRpc;
import com.obranex.lib.smith.task.job.d.JobData;
import com.obranex.lib.smith.task.job.e.JobEvent;
import com.obranex.lib.smith.task.job.e.JobState;
import com.obranex.lib.smith.task.job.graph.JobGraphObserver;
import com.obranex.lib.smith.task.job.i.ICreatorClient;
import org.junit.jupiter.api.Test;
import stubs.jobserver.JobServerStub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class JobSystemTest {
    /**
     * Counts Add runs with b == 20 only, because the && short-circuits before getAndIncrement for
     * any other b. It is static, so it is never reset between tests.
     */
    static final AtomicInteger runs = new AtomicInteger();

    @JobConfig(type = "add")
    public static class Add extends Job implements IJobClient {
        public ParamIn<Integer> a;
        public ParamIn<Integer> b;
        public ParamOut<Integer> sum;

        /**
         * Throws for a negative b, which the second test uses to make a job end Failed. Otherwise
         * it writes a + b to sum, e.g. 1 + 2 = 3.
         */
        public RunnerResult run() {
            if (b.get() < 0) {
                throw new IllegalArgumentException("negative b");
            }
            // b = 20 asks to be retried on its first run
            if (b.get() == 20 && runs.getAndIncrement() == 0) {
                return RunnerResult.Retry;
            }
            sum.set(a.get() + b.get());
            return RunnerResult.Passed;
        }
    }

    @JobConfig(type = "total")
    public static class Total extends GraphCreatorJob implements ICreatorClient<Total, TotalRun> {
        public ParamInList<Integer> items;
        public ParamOut<Integer> total;

        /**
         * Builds the job that stands in for this one: a TotalRun given a copy of each current item
         * value.
         */
        public TotalRun createGraph() {
            TotalRun run = Job.create(TotalRun.class);
            for (Integer item : items) {
                run.items.add(item);
            }
            return run;
        }
    }

    /**
     * Inherits the items and total parameters from Total and adds the run that sums them, e.g. 13
     * + 23 = 36.
     */
    @JobConfig(type = "total-run")
    public static class TotalRun extends Total implements IJobClient {
        public RunnerResult run() {
            int sum = 0;
            for (Integer item : items) {
                sum += item;
            }
            total.set(sum);
            return RunnerResult.Passed;
        }
    }

    /**
     * Makes an Add whose a comes from another job's output and whose b is a fixed number;
     * resolveBy is what creates the dependency between the two jobs.
     */
    static Add add(ParamOut<Integer> a, int b) {
        Add add = Job.create(Add.class);
        add.a.resolveBy(a);
        add.b.set(b);
        return add;
    }

    /** A diamond graph (one retried job, one graph-creating job) runs on a worker and is observed to its end. */
    @Test
    void submitRunAndObserve() throws Exception {
        try (JobServerStub server = new JobServerStub(0)) {
            JobRpc rpc = new JobRpc(RequestProtocol.Type.HTTP, "127.0.0.1:" + server.port(), "test-worker");
            JobContext ctx = new JobContext(rpc, 100, TimeUnit.MILLISECONDS);
            // Each job type used here is registered before the graph is submitted, including
            // TotalRun, which only appears through createGraph.
            ctx.mapping.register(Add.class);
            ctx.mapping.register(Total.class);
            ctx.mapping.register(TotalRun.class);

            Add base = Job.create(Add.class);
            base.a.set(1);
            base.b.set(2);
            Add left = add(base.sum, 10);
            Add right = add(base.sum, 20);
            Total total = Job.create(Total.class);
            total.items.addResolver(left.sum);
            total.items.addResolver(right.sum);
            // Only total is submitted; the observer below still finds base, left and right through
            // total's item resolvers.
            rpc.createRaw(total);

            JobGraphObserver observer = ctx.observer(total);
            Map<String, AtomicInteger> completed = new ConcurrentHashMap<>();
            observer.addEventListener((job, event) -> {
                if (event == JobEvent.COMPLETE) {
                    completed.computeIfAbsent(job.data().id, k -> new AtomicInteger()).incrementAndGet();
                }
            });
            // Four nodes: base, left, right and total.
            assertEquals(4, observer.all(n -> true).size());
            // Fails after 60 s instead of hanging; assertTimeoutPreemptively runs the wait on a
            // separate thread and abandons it at the limit.
            assertEquals(TaskResult.Passed, assertTimeoutPreemptively(Duration.ofSeconds(60), () -> observer.waitResult(50)));
            ctx.release();

            // Traced: base 1 + 2 = 3, left 3 + 10 = 13, right 3 + 20 = 23 after one retry, total
            // 13 + 23 = 36.
            assertEquals(36, total.total.get());
            assertEquals(23, right.sum.get());
            assertEquals(2, runs.get());
            // base reports COMPLETE exactly once, and four distinct job ids complete in all.
            assertEquals(1, completed.get(base.data().id).get());
            assertEquals(4, completed.size());

            // Reads the job back from the server, so the output checked is the stored copy, not
            // the local object.
            Job copy = rpc.queryJob(total.data().id);
            assertEquals(Integer.valueOf(36), JobProxy.getOut(copy).get("total").get());
            assertEquals(4, rpc.graphJobs(Long.parseLong(total.data().id)).size());
        }
    }

    /** A job that throws ends Failed on the server and the job waiting for it never runs. */
    @Test
    void failedJobStopsItsDependents() throws Exception {
        try (JobServerStub server = new JobServerStub(0)) {
            JobRpc rpc = new JobRpc(RequestProtocol.Type.HTTP, "127.0.0.1:" + server.port(), "test-worker");
            JobContext ctx = new JobContext(rpc, 100, TimeUnit.MILLISECONDS);
            ctx.mapping.register(Add.class);
            Add bad = Job.create(Add.class);
            bad.a.set(1);
            bad.b.set(-1);
            Add after = add(bad.sum, 5);
            assertTrue(rpc.create(after));

            JobGraphObserver observer = ctx.observer(after);
            assertEquals(TaskResult.SomeFailed, assertTimeoutPreemptively(Duration.ofSeconds(60), () -> observer.waitResult(50)));
            ctx.release();
            // bad ends Failed because its run throws IllegalArgumentException for b = -1.
            assertEquals(JobState.Failed, bad.data().state);
            // after stays Created on the server: its input never resolved, so it never started.
            assertEquals(JobState.Created, rpc.queryData(Set.of(after.data().id)).get(0).state);
        }
    }

    /** List items keep their numeric order past ten, whether read from data or sorted after linking. */
    @Test
    void listItemsInNumericOrder() {
        JobData data = Job.create(Total.class).serialize();
        JSONObject items = new JSONObject();
        // Keys go in from 11 down to 0, so the JSON order is reversed, and as strings "10" and
        // "11" would sort before "2".
        for (int i = 11; i >= 0; i--) {
            items.put(String.valueOf(i), i);
        }
        data.list.put("items", items);
        Total total = Job.create(Total.class, data);
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i <= 11; i++) {
            expected.add(i);
        }
        // Items come back in numeric key order, 0 through 11.
        assertEquals(expected, new ArrayList<>(total.items.get()));

        Total linked = Job.create(Total.class);
        Add add = Job.create(Add.class);
        linked.items.addResolver(add.sum, "10");
        linked.items.addResolver(add.sum, "2");
        // sortList orders linked items by numeric meta name, which puts "2" ahead of "10".
        JobProxy.sortList(linked);
        assertEquals(List.of("2", "10"), linked.items.raw().stream().map(ParamMeta::getMetaName).collect(Collectors.toList()));
    }
}
