/*
 * Callback contract that takes a single Job and returns nothing.
 */
package com.obranex.lib.smith.task.job.cb;

import com.obranex.lib.smith.task.job.Job;

public interface IJobGraphCreateRequest {
    void create(Job job);
}
