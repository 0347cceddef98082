/*
 * Callback contract that receives a Job together with a JobEvent and returns nothing.
 */
package com.obranex.lib.smith.task.job.cb;

import com.obranex.lib.smith.task.job.Job;
import com.obranex.lib.smith.task.job.e.JobEvent;

public interface IJobEvent {
    void on(Job job, JobEvent event);
}
