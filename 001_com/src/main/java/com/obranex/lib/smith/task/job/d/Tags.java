/*
 * Thread-safe ordered set of tag strings in which duplicates collapse and insertion order is kept;
 * get hands out a copy.
 */
package com.obranex.lib.smith.task.job.d;

import com.obranex.lib.smith.utils.VarOp;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class Tags {

    private final Set<String> tags = new LinkedHashSet<>();

    public synchronized void add(String... tags) {
        this.tags.addAll(Arrays.asList(tags));
    }

    public synchronized void set(String... tags) {
        this.tags.clear();
        add(tags);
    }

    public synchronized void remove(String... tags) {
        for (String tag : tags) {
            this.tags.remove(tag);
        }
    }

    public synchronized Set<String> get() {
        return new LinkedHashSet<>(tags);//注意多线程修改问题，不能返回引用
    }

    /**
     * Runs the action on the live set while holding the lock, so the action must not keep the
     * reference.
     */
    public synchronized void op(VarOp.Apply<Set<String>> action) {
        action.on(tags);
    }
}
