/*
 * Outcome of a run, mapped to both a TaskState and a JobState; Retry marks the task Failed while
 * the job state is Retry.
 */
package com.obranex.lib.smith.task.e;

import com.obranex.lib.smith.task.job.e.JobState;

public enum RunnerResult {
    Passed(TaskState.Passed, JobState.Passed),
    Failed(TaskState.Failed, JobState.Failed),
    Retry(TaskState.Failed, JobState.Retry);
    public final TaskState taskState;
    public final JobState jobState;
    RunnerResult(TaskState state, JobState jobState){
        this.taskState = state;
        this.jobState = jobState;
    }
}
