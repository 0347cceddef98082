package com.obranex.lib.smith.task.api;

import com.obranex.lib.smith.task.e.TaskResult;

/**
 * 更多上下文的task
 */
public interface ITaskExecutor<T> {
    /**
     * 执行所有可用的任务
     */
    TaskResult update();

    /**
     * 等待直到当前任务不在运行
     */
    void waitUntilIdle(long intervalMS);

    /**
     * 等待直到完成(可以根据 result 获取到结果, 或中间状态)
     */
    TaskResult waitResult(long intervalMS);

    /**
     * 取消当前任务
     */
    void cancel();
}
