/*
 * Adds graph-wide checks over the nodes yielded by visitor(): whether two different node objects
 * share an onlyId, and whether any or all nodes other than this one are in a given state. Each
 * check walks the graph again on every call, so results reflect current states.
 */
package com.obranex.lib.smith.task;

import com.obranex.lib.smith.task.api.ITaskCheck;
import com.obranex.lib.smith.task.api.ITaskProperties;
import com.obranex.lib.smith.task.e.TaskState;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TaskNodeCheck<T extends TaskNodeCheck<T>> extends TaskNodeState<T> implements ITaskCheck, ITaskProperties {
    private static final Logger log = LoggerFactory.getLogger("TaskNodeCheck");

    // check if state

    @Override
    public boolean isOnlyIdDuplicated() {
        // Maps each onlyId to the first node seen with it; meeting the same object again is
        // allowed, and only a different object with an equal id counts as a duplicate.
        Map<String, T> nodes = new HashMap<>();
        for (T node : visitor()) {
            if (nodes.containsKey(node.onlyId())) {
                T n = nodes.get(node.onlyId());
                if (n != node) {
                    log.error("duplicated {} from {} - {}", node.onlyId(), n, node);
                    return true;
                }
            } else {
                nodes.put(node.onlyId(), node);
            }
        }
        return false;
    }

    @Override
    public boolean isAnyDependency(TaskState state) {
        // Every yielded node except this one is tested, not just direct dependencies.
        for (T node : visitor()) {
            if (node == self()) {
                continue;
            }
            if (node.getState() == state) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAllDependencies(TaskState state) {
        // With no other nodes, e.g. a leaf, this is true for any state.
        for (T node : visitor()) {
            if (node == self()) {
                continue;
            }
            if (node.getState() != state) {
                return false;
            }
        }
        return true;
    }
}
