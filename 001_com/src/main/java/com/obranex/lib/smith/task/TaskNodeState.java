/*
 * Keeps a node's TaskState, starting at Pending, behind synchronized accessors that guard the one
 * restricted transition.
 */
package com.obranex.lib.smith.task;

import com.obranex.lib.smith.task.api.ITaskState;
import com.obranex.lib.smith.task.e.TaskState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TaskNodeState<T extends TaskNodeState<T>> extends TaskNodeFilter<T> implements ITaskState {
    private static final Logger log = LoggerFactory.getLogger("TaskNodeState");

    //// implement ITaskState

    private volatile TaskState state = TaskState.Pending;

    @Override
    public final synchronized TaskState getState() {
        return this.state;
    }

    @Override
    public final synchronized TaskState setState(TaskState value) {
        // Only Pending may move to Running; a refused move returns the unchanged state, so a
        // caller detects refusal by comparing the result with Running. Every other transition is
        // accepted, including leaving a completed state.
        if (value == TaskState.Running && state != TaskState.Pending) {
            log.warn("set state from `{}` to `{}` is not allowed", state, value);
            return this.state;
        }
        return this.state = value;
    }

}
