/*
 * Lifecycle states. complete marks the terminal ones that a JobObserver waits for, and level
 * orders them for JobData.safeSetState; Retry shares level 5 yet is not complete.
 */
package com.obranex.lib.smith.task.job.e;

public enum JobState {
    Created(false,1),       //创建
    ShouldPending(false,2), //发现需要排队执行
    Pending(false,3),       //排队执行
    Running(false,4),       //运行
    Passed(true,5),         //执行成功
    Failed(true,5),         //执行失败
    Canceled(true,5),       //执行取消
    Timeout(true,5),        //执行超时
    Retry(false,5),         //执行重试
    ;

    public final boolean complete;
    public final int level;
    JobState(boolean complete,int level) {
        this.complete=complete;
        this.level=level;
    }
}
