package com.obranex.lib.smith.task.job.exception;

/**
 * Thrown when the job server refuses to create a job graph.
 */
public class JobException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it; the message is the only detail it carries.
     */
    public JobException(String message) {
        super(message);
    }
}
