/*
 * Declares one factory method returning a RUNNER, a subtype of CREATOR.
 */
package com.obranex.lib.smith.task.job.i;

import com.obranex.lib.smith.task.job.GraphCreatorJob;

public interface ICreatorClient<CREATOR extends GraphCreatorJob, RUNNER extends CREATOR> {
  public RUNNER createGraph();
}
