package com.obranex.lib.smith.task.job.e;

/**
 * Points in a job's run at which JobObserver calls the listener.
 */
public enum JobEvent {
    BEFORE_PARAMS_RESOLVED, //参数解析前
    AFTER_PARAMS_RESOLVED, //参数解析后
    COMPLETE, // 结束
}
