/*
 * How a dependency feeds a job, as getChildRelationship returns it.
 */
package com.obranex.lib.smith.task.job;

public enum JobRelationship {
    NONE,
    OPTIONAL,
    REQUIRED,
}
