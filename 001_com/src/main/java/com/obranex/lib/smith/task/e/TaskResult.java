/*
 * Overall result of executing tasks: only Passed counts as succeeded, and every value except
 * Continue counts as complete.
 */
package com.obranex.lib.smith.task.e;

public enum TaskResult {
    Continue(false, false),
    Failed(false, true),
    Passed(true, true),
    Canceled(false, true),
    SomeFailed(false, true),
    SomeCanceled(false, true),
    Cyclic(false, true),
    IdDuplicated(false, true);

    public final boolean succeeded;
    public final boolean complete;

    TaskResult(boolean succeeded, boolean complete) {
        this.succeeded = succeeded;
        this.complete = complete;
    }
}
