/*
 * Read and write access to a task's TaskState; setState also returns a TaskState.
 */
package com.obranex.lib.smith.task.api;

import com.obranex.lib.smith.task.e.TaskState;

public interface ITaskState {
    TaskState getState();
    TaskState setState(TaskState state);
}
