/*
 * Marker subclass: Job's constructor gives its instances the jobType "creator".
 */
package com.obranex.lib.smith.task.job;

public abstract class GraphCreatorJob extends Job {
}
