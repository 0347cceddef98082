/*
 * Dependency graph view of a task: self, direct dependencies added one at a time or in bulk, cycle
 * and leaf checks, and traversal through visitor, whose no-argument form uses postorder false.
 */
package com.obranex.lib.smith.task.api;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 描述任务结构, 可能带环, 但提供遍历能力... 可以检测是否带环
 * @param <T> 要基于什么任务构建
 */
public interface ITaskStructure<T> {
    T self();

    boolean isCyclic();
    boolean isLeaf();

    void addDependencies(Iterable<T> nodes);
    void addDependency(T node);

    Iterable<T> visitor(boolean postorder);
    default Iterable<T> visitor(){
        return visitor(false);
    }

    /**
     * Collects the postorder traversal into a list; a LinkedList keeps any node the visitor yields
     * twice.
     */
    default List<T> list() {
        return new LinkedList<T>() {
            {
                for (T n : visitor(true)) {
                    add(n);
                }
            }
        };
    }

    /**
     * Collects the default traversal; LinkedHashSet keeps first-seen order and drops repeats.
     */
    default Set<T> set() {
        return new LinkedHashSet<T>() {
            {
                for (T n : visitor()) {
                    add(n);
                }
            }
        };
    }
}
