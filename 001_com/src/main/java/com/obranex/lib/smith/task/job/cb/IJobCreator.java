/*
 * Contract that builds a Job from a given JobData record.
 */
package com.obranex.lib.smith.task.job.cb;

import com.obranex.lib.smith.task.job.Job;
import com.obranex.lib.smith.task.job.d.JobData;

public interface IJobCreator {
    Job create(JobData job);
}
