/*
 * Single-method callback that is handed a Job instance.
 */
package com.obranex.lib.smith.task.job.i;

import com.obranex.lib.smith.task.job.Job;

public interface IOnJobCreate {
  void on(Job job);
}
