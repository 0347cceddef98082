/*
 * Queries on a task: id-only duplication, and whether any or all dependencies have a given
 * TaskState.
 */
package com.obranex.lib.smith.task.api;

import com.obranex.lib.smith.task.e.TaskState;

public interface ITaskCheck {
    /**
     * 除了id, 所有信息都相同
     */
    boolean isOnlyIdDuplicated();

    boolean isAnyDependency(TaskState state);

    /**
     * 是否所有依赖都是指定状态
     */
    boolean isAllDependencies(TaskState state);
}
