/*
 * Single-method contract: run the work and report a RunnerResult outcome.
 */
package com.obranex.lib.smith.task.api;

import com.obranex.lib.smith.task.e.RunnerResult;

/**
 * 任务运行
 *
 */
public interface IJob {
    RunnerResult run();
}
