package com.obranex.lib.smith.task;

import ch.qos.logback.classic.Level;

import com.obranex.lib.smith.easy.EasyIterable;
import com.obranex.lib.smith.task.api.ITaskExecutor;
import com.obranex.lib.smith.task.api.ITaskFilter;
import com.obranex.lib.smith.task.api.ITaskStructure;
import com.obranex.lib.smith.task.c.TaskDefaults;
import com.obranex.lib.smith.task.e.TaskResult;
import com.obranex.lib.smith.task.e.TaskState;
import com.obranex.lib.smith.utils.LogLevel;

import java.util.List;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a dependency graph of tasks by polling: each update() starts every pending task whose
 * dependencies have all passed.
 */
public abstract class TaskExecutor<T extends TaskNodeRunner<T>> extends TaskGraph<T> implements ITaskExecutor<T>, ITaskFilter<T>, ITaskStructure<T> {
    private static final Logger log = LoggerFactory.getLogger("TaskExecutor");

    /**
     * set log-level for TaskExecutor
     */
    public void setLogLevel(Level level) {
        LogLevel.set(log, level);
    }

    /**
     * update task state and execute pending(and passed) tasks
     * should be call before check.
     * this is not thread safe, please pay attention to the call from multithread.
     */
    @Override
    public final TaskResult update() {
        // cyclic validate
        if (self().isCyclic()) {
            // Checked first, since later checks walk the graph and a cycle must be rejected before
            // tasks start.
            return TaskResult.Cyclic;
        }

        // id duplicated validate
        if (self().isOnlyIdDuplicated()) {
            return TaskResult.IdDuplicated;
        }

        // any-dependency canceled
        if (self().isAnyDependency(TaskState.Canceled)) {
            // Canceled wins over Failed when both are present among dependencies.
            return TaskResult.SomeCanceled;
        }

        // any-dependency failed
        if (self().isAnyDependency(TaskState.Failed)) {
            return TaskResult.SomeFailed;
        }

        // current is complete
        TaskState current = self().getState();
        // A completed root returns its stored result without rescheduling.
        if (current.complete) {
            return current.result;
        }

        // find todo task(node)
        List<T> needToRun = self().all(task -> task.getState() == TaskState.Pending
                && task.isAllDependencies(TaskState.Passed));

        // move to running task(node)
        for (T task : needToRun) {
            final String tag = task.tag();

            // setState only allows Running from Pending, so a task already started elsewhere is
            // skipped instead of being run twice.
            current = task.setState(TaskState.Running);
            if (current != TaskState.Running) {
                log.info("{} set state to `Running` failed fallback to `{}`", tag, current);
                continue;
            }

            // start running
            task.getThreadPool().execute(() -> {
                // The state is always set to a complete value below, whether run() returns, is
                // interrupted or throws.
                try {
                    // task will interrupted while (isInterrupted == true)
                    // and throw-InterruptedException while call method(just like sleep)
                    TaskDefaults.forThrowInterrupt();
                    // set current thread for task
                    task.myThread = Thread.currentThread();

                    // the main method
                    log.debug("{} start", tag);
                    // run()'s result sets the final state; an unchecked throw reaches finally and
                    // becomes Failed.
                    task.setState(task.run().taskState);
                } catch (InterruptedException e) {
                    // task has interrupted
                    log.warn("{} has been interrupted", tag);
                    task.setState(TaskState.Canceled);
                } finally {
                    // state always complete
                    if (!task.getState().complete) {
                        // Any exit that left a non-complete state, such as a runtime exception, is
                        // recorded as Failed.
                        task.setState(TaskState.Failed);
                    }
                    // remove current thread from task
                    task.myThread = null;

                    log.debug("{} complete with {}", tag, task.getState());
                }
            });
        }

        // current state
        return self().getState().result;
    }

    /**
     * cancel all task
     */
    @Override
    public void cancel() {
        // Only tasks holding a thread, that is currently running, get interrupted; pending ones
        // are left alone.
        for (T task : self().visitor()) {
            Thread thread = task.myThread;
            if (thread == null) {
                continue;
            }
            // Tasks that refuse cancellation keep running.
            if (!task.enableToCancel()) {
                log.info("{} try cancel(interrupt thread) but disable to", task.tag());
                continue;
            }
            log.debug("{} start interrupt thread: {}", task.tag(), thread.getName());
            thread.interrupt();
            log.debug("{} complete interrupt thread: {}", task.tag(), thread.getName());
        }
    }

    /**
     * wait task/node state complete via {@link #update()}
     *
     * @param interval millis for each check
     */
    @Override
    @SneakyThrows
    public final TaskResult waitResult(long interval) {
        TaskResult result;
        // Each poll also starts newly unblocked tasks; it ends only on a complete result,
        // including Cyclic or IdDuplicated.
        while (!(result = update()).complete) {
            Thread.sleep(interval);
        }
        return result;
    }

    /**
     * wait task/node no longer has running state
     *
     * @param interval millis for each check
     */
    @Override
    @SneakyThrows
    public void waitUntilIdle(long interval) {
        // Completes when no node reports Running, even if pending nodes remain.
        while (EasyIterable.isAny(self().visitor(), task -> task.getState() == TaskState.Running)) {
            Thread.sleep(interval);
        }
    }

}
