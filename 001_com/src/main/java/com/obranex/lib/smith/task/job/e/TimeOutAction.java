package com.obranex.lib.smith.task.job.e;

/*
    超时后操作
 */
public enum TimeOutAction {
    Retry,  //重试
    Failed, //失败
    ;
}
