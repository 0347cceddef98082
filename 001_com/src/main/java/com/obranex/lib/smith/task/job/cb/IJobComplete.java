/*
 * Callback contract that receives a set of JobData and returns nothing.
 */
package com.obranex.lib.smith.task.job.cb;

import com.obranex.lib.smith.task.job.d.JobData;

import java.util.Set;

public interface IJobComplete {
    void complete(Set<JobData> jobs);
}
