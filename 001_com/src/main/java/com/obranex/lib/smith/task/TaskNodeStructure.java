/*
 * Stores a node's direct dependencies and walks the dependency graph depth-first through an
 * internal Visitor cursor. A Visitor yields its own node first, then the nodes under each
 * dependency in insertion order. The iterables from visitor(boolean) wrap it, either repeating
 * nodes reached along several paths or skipping repeats with a per-iterator set. isCyclic runs two
 * cursors, one and two steps per round, and reports a cycle when they stand on the same node and
 * the faster one's node reappears among its ancestors.
 */
package com.obranex.lib.smith.task;

import com.obranex.lib.smith.task.api.ITaskStructure;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TaskNodeStructure<T extends TaskNodeStructure<T>> implements ITaskStructure<T> {
    private static final Logger log = LoggerFactory.getLogger("TaskNodeStructure");

    //// implement ITaskStructure

    @Override
    @SuppressWarnings("unchecked")
    public T self() {
        // Unchecked cast that holds only when a subclass names itself as T, as in class X extends
        // TaskNodeStructure<X>.
        return (T) this;
    }

    @Override
    public boolean isLeaf() {
        // Only direct dependencies count.
        return dependencies.size() == 0;
    }

    @Override
    public boolean isCyclic() {
        // For A→B→A the slow cursor reaches B on its second step and the fast cursor reaches a
        // deeper B on its fourth, whose ancestors include B, so the result is true.
        Visitor step1 = new Visitor(self(), true);
        Visitor step2 = new Visitor(self(), true);

        Visitor n1, n2;
        do {
            // Reaching the end means the walk is finite, so there is no cycle.
            if ((n1 = step1.next0(1)) == null) {
                return false;
            }
            if ((n2 = step2.next0(2)) == null) {
                return false;
            }
            // Standing on the same node alone is not enough, because a node reached along two
            // paths repeats without any cycle; the ancestor check confirms a loop.
            if (n1.node == n2.node && n2.isInCyclic()) {
                return true;
            }
        } while (true);
    }

    /**
     * LinkedHashSet keeps insertion order, which fixes the visiting order, and ignores a node
     * added twice.
     */
    final Set<T> dependencies = new LinkedHashSet<>();

    /**
     * Returns the live set, so changes made through it alter the graph; dependencies() returns a
     * HashSet copy that does not keep insertion order.
     */
    protected Set<T> getDependencies() {
        return dependencies;
    }

    public Set<T> dependencies() {
        return new HashSet<>(dependencies);
    }

    @Override
    public void addDependencies(Iterable<T> nodes) {
        for (T node : nodes) {
            addDependency(node);
        }
    }

    @Override
    public void addDependency(T node) {
        // A null node throws NullPointerException; adding this node itself is logged and ignored,
        // while longer loops such as A→B→A are accepted and found only by isCyclic.
        Objects.requireNonNull(node);
        if (node == self()) {
            log.error("node dependency it self is not allowed");
            return;
        }
        dependencies.add(node);
    }

    // visitor

    private class It implements Iterable<T> {
        private final boolean duplicated;

        It(boolean duplicated) {
            this.duplicated = duplicated;
        }

        @NonNull
        @Override
        public Iterator<T> iterator() {
            // A fresh visited set is made on each iterator() call, so every loop starts clean; it
            // is consulted only when duplicated is false.
            Set<T> s = new HashSet<>();
            return new Iterator<T>() {
                private final Visitor visitor = new Visitor(self(), duplicated);
                // The first node is fetched eagerly so hasNext only tests for null; calling next()
                // past the end returns null instead of throwing.
                private T curr = visitor.next(s);

                @Override
                public boolean hasNext() {
                    return curr != null;
                }

                @Override
                public T next() {
                    T c = curr;
                    curr = visitor.next(s);
                    return c;
                }
            };
        }
    }

    private It duplicatedIterable = null;
    private It noDuplicatedIterable = null;

    @Override
    public Iterable<T> visitor(boolean duplicated) {
        It it;
        if (duplicated) {
            if (duplicatedIterable == null) {
                duplicatedIterable = new It(true);
            }
            it = duplicatedIterable;
        } else {
            if (noDuplicatedIterable == null) {
                noDuplicatedIterable = new It(false);
            }
            it = noDuplicatedIterable;
        }
        return it;
    }

    private class Visitor {

        /**
         * Sentinel values of step; between them, step is the index in dep of the dependency being
         * walked.
         */
        private static final int ROOT = -1;
        private static final int COMPLETE = -2;

        final Visitor parent;
        final T node;
        /**
         * A copy taken when the cursor is created, so dependencies added later do not change a
         * walk in progress.
         */
        final List<T> dep;
        final boolean duplicated;

        int step = ROOT;
        /**
         * Cursor over the subtree of dep[step], or null once that subtree is exhausted.
         */
        Visitor v = null;

        /**
         * True when an ancestor cursor holds the same node, meaning the path from the root has
         * looped back.
         */
        boolean isInCyclic() {
            Visitor cur = this;
            while ((cur = cur.parent) != null) {
                if (cur.node == node) {
                    return true;
                }
            }
            return false;
        }

        Visitor(T node, boolean duplicated) {
            this(node, null, duplicated);
        }

        Visitor(T node, Visitor parent, boolean duplicated) {
            this.node = node;
            this.parent = parent;
            this.duplicated = duplicated;
            this.dep = new ArrayList<>(node.dependencies);
        }

        /**
         * When duplicated is false, a repeat is skipped by calling itself again until an unseen
         * node or the end.
         */
        T next(Set<T> visited) {
            Visitor n = next0();
            if (n != null) {
                if (duplicated) {
                    return n.node;
                }
                if (visited.contains(n.node)) {
                    return next(visited);
                }
                visited.add(n.node);
                return n.node;
            }
            return null;
        }

        /**
         * Advances step times and returns the cursor at the last position, or null if the walk
         * ends first; isCyclic passes 1 and 2.
         */
        private Visitor next0(int step) {
            Visitor last = null;
            for (int i = 0; i < step; i++) {
                if ((last = next0()) == null) {
                    return null;
                }
            }
            return last;
        }

        /**
         * Pre-order walk: for A with dependencies [B, C] and nothing deeper, successive calls
         * return A, B, C, then null.
         */
        private Visitor next0() {
            if (step == COMPLETE) {
                // complete
                return null;
            }
            if (step == ROOT) {
                // root
                if (dep.size() <= ++step) {
                    // only root
                    step = COMPLETE;
                    return this;
                }
                // The child cursor is created but not advanced, so the next call yields its node.
                v = new Visitor(dep.get(step), this, duplicated);
                return this;
            }
            if (v == null) {
                // currently is dependency complete
                if (dep.size() <= ++step) {
                    // current level complete
                    step = COMPLETE;
                    return null;
                }
                v = new Visitor(dep.get(step), this, duplicated);
                // A new child's first call yields the child itself.
                return v.next0();
            }
            Visitor n = v.next0();
            if (n != null) {
                return n;
            }
            // next dependency
            v = null;
            // Moves on to the next dependency by calling itself with v cleared.
            return next0();
        }

    }

}
