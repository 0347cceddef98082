/*
 * Builds a value on first get() via the creator, with double-checked locking so concurrent callers
 * run it once.
 */
package com.obranex.lib.smith.utils;

public class LazyInit<T> {

    private final VarOp.New<T> creator;
    private volatile boolean initFlag;
    private volatile T value;

    public LazyInit(VarOp.New<T> creator) {
        this.creator = creator;
        this.initFlag = true;
        this.value = null;
    }

    public T get() {
        if (initFlag) {
            synchronized (this) {
                if (initFlag) {
                    this.value = creator.on();
                    // Cleared after value is written, so a null result counts as built; if creator
                    // throws, the next get() retries.
                    this.initFlag = false;
                }
            }
        }
        return this.value;
    }

    public boolean isNull() {
        return this.get() == null;
    }
}
