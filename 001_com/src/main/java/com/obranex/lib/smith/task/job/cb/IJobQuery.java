/*
 * Contract that returns a list of JobData for a given set of tag strings.
 */
package com.obranex.lib.smith.task.job.cb;

import com.obranex.lib.smith.task.job.d.JobData;

import java.util.List;
import java.util.Set;

public interface IJobQuery {
    List<JobData> select(Set<String> cantExclusiveTags);
}
