package com.obranex.lib.smith.task.api;

/**
 * 任务运行端, 即运行业务逻辑的地方...
 */
public interface IJobClient extends IJob {

}
