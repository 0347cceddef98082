/*
 * Forwards every filter, structure and visitor call to the node returned by self(), so a graph
 * object answers for that root node. Subclasses supply self(), and all state lives in the nodes,
 * not here.
 */
package com.obranex.lib.smith.task;

import com.obranex.lib.smith.task.api.ITaskFilter;
import com.obranex.lib.smith.task.api.ITaskStructure;
import com.obranex.lib.smith.utils.VarOp;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TaskGraph<T extends TaskNodeFilter<T>> implements ITaskFilter<T>, ITaskStructure<T> {
    private static final Logger log = LoggerFactory.getLogger("TaskGraph");

    //// implement ITaskFilter

    @Override
    public List<T> all(VarOp.Filter<T> filter) {
        return self().all(filter);
    }

    @Override
    public T select(VarOp.Filter<T> filter) {
        return self().select(filter);
    }

    //// implement ITaskStructure

    @Override
    public boolean isCyclic() {
        // Cycle and leaf checks therefore describe the root node's dependency graph rather than
        // anything held by this object.
        return self().isCyclic();
    }

    @Override
    public boolean isLeaf() {
        return self().isLeaf();
    }

    @Override
    public void addDependencies(Iterable<T> nodes) {
        self().addDependencies(nodes);
    }

    @Override
    public void addDependency(T node) {
        self().addDependency(node);
    }

    // visitor

    @Override
    public Iterable<T> visitor(boolean duplicated) {
        // The traversal flag passes straight through, so repeat handling is the same as the root
        // node's own visitor.
        return self().visitor(duplicated);
    }
}
