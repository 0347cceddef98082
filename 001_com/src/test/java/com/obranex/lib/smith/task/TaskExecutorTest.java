/*
 * Builds small dependency graphs of Step nodes and runs them through a Build executor rooted at
 * one node. Each Step replays its queue of RunnerResults and records its name in the shared ran
 * list, so tests can check order and run counts. The first test drives a failure, a manual reset
 * and a second run; the second checks that a two-node cycle is reported.
 */
package com.obranex.lib.smith.task;

import com.obranex.lib.smith.task.e.RunnerResult;
import com.obranex.lib.smith.task.e.TaskResult;
import com.obranex.lib.smith.task.e.TaskState;
import org.junit.jupiter.api.Test;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TaskExecutorTest {
    /**
     * The list is static and shared by all tests; the step names differ between tests, so the name
     * counts stay per test.
     */
    static final List<String> ran = new CopyOnWriteArrayList<>();

    static class Step extends TaskNodeRunner<Step> {
        final String name;
        final Queue<RunnerResult> results;

        Step(String name, RunnerResult... results) {
            this.name = name;
            this.results = new ArrayDeque<>(Arrays.asList(results));
        }

        public RunnerResult run() {
            ran.add(name);
            // Results are polled while more than one remains, then the last one repeats, so fetch
            // gives Retry once and Passed from then on.
            return results.size() > 1 ? results.poll() : results.peek();
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return "step";
        }

        public String onlyId() {
            return name;
        }
    }

    static class Build extends TaskExecutor<Step> {
        final Step root;

        Build(Step root) {
            this.root = root;
        }

        public Step self() {
            return root;
        }
    }

    /** Dependencies run first; a failed node stops its dependents; a retried node runs again. */
    @Test
    void graphRunsFailsAndRetries() {
        Step compile = new Step("compile", RunnerResult.Passed);
        Step fetch = new Step("fetch", RunnerResult.Retry, RunnerResult.Passed);
        Step pack = new Step("pack", RunnerResult.Passed);
        pack.addDependency(compile);
        pack.addDependency(fetch);
        Build build = new Build(pack);

        // fetch's Retry ends the first run with SomeFailed and leaves fetch Failed; pack stays
        // Pending because one of its dependencies did not pass.
        assertEquals(TaskResult.SomeFailed, build.waitResult(5));
        assertEquals(TaskState.Failed, fetch.getState());
        assertEquals(TaskState.Pending, pack.getState());

        // Setting fetch back to Pending lets the next waitResult run it again; compile has already
        // passed, so it runs only once in total.
        fetch.setState(TaskState.Pending);
        assertEquals(TaskResult.Passed, build.waitResult(5));
        assertEquals("pack", ran.get(ran.size() - 1));
        // fetch ran twice, once for Retry and once for Passed.
        assertEquals(2, ran.stream().filter("fetch"::equals).count());
        assertEquals(1, ran.stream().filter("compile"::equals).count());
    }

    @Test
    void cyclicGraphIsRejected() {
        Step a = new Step("a", RunnerResult.Passed);
        Step b = new Step("b", RunnerResult.Passed);
        a.addDependency(b);
        b.addDependency(a);
        // a depends on b and b on a, so update reports Cyclic.
        assertEquals(TaskResult.Cyclic, new Build(a).update());
    }
}
