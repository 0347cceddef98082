/*
 * Declares resolve() plus a boolean hasValue() query for implementations.
 */
package com.obranex.lib.smith.task.job.i;

public interface IParamResolver {
  void resolve();

  boolean hasValue();
}
