/*
 * Contract that maps a set of JobData to another set of JobData.
 */
package com.obranex.lib.smith.task.job.cb;

import com.obranex.lib.smith.task.job.d.JobData;

import java.util.Set;

public interface IJobPending {
    Set<JobData> pending(Set<JobData> pendingJobs);
}
