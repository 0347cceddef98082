/*
 * Contract that takes consume configs and machine tag strings and returns a list of JobData.
 */
package com.obranex.lib.smith.task.job.cb;

import com.obranex.lib.smith.task.job.d.JobConsumeConfig;
import com.obranex.lib.smith.task.job.d.JobData;

import java.util.List;
import java.util.Set;

public interface IJobConsume {
    List<JobData> consume(Set<JobConsumeConfig> configs, Set<String> machineTags);
}
