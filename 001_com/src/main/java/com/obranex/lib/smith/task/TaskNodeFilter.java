/*
 * Searches the nodes yielded by visitor() in the order it yields them: all collects every match,
 * and select returns the first match or null.
 */
package com.obranex.lib.smith.task;

import com.obranex.lib.smith.task.api.ITaskFilter;
import com.obranex.lib.smith.utils.VarOp;

import java.util.LinkedList;
import java.util.List;

public abstract class TaskNodeFilter<T extends TaskNodeFilter<T>> extends TaskNodeStructure<T> implements ITaskFilter<T> {
    @Override
    public List<T> all(VarOp.Filter<T> filter) {
        // An anonymous LinkedList subclass filled in its instance initializer, so the returned
        // list also keeps a reference to this node and the filter.
        return new LinkedList<T>() {{
            for (T node : visitor()) {
                if (filter.is(node)) {
                    add(node);
                }
            }
        }};
    }

    @Override
    public T select(VarOp.Filter<T> filter) {
        for (T node : visitor()) {
            if (filter.is(node)) {
                return node;
            }
        }
        return null;
    }
}
