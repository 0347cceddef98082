/*
 * Lifecycle state of one task; Pending and Running are incomplete and map to Continue, the rest
 * are complete and map to their matching TaskResult.
 */
package com.obranex.lib.smith.task.e;

public enum TaskState {
    Pending(false, TaskResult.Continue),
    Running(false, TaskResult.Continue),
    Passed(true, TaskResult.Passed),
    Failed(true, TaskResult.Failed),
    Canceled(true, TaskResult.Canceled);

    public final boolean complete;
    public final TaskResult result;

    TaskState(boolean complete, TaskResult result) {
        this.complete = complete;
        this.result = result;
    }
}
