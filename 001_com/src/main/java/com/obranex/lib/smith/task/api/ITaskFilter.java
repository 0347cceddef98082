/*
 * Filter-based lookup: all returns every match, select a single one.
 */
package com.obranex.lib.smith.task.api;

import com.obranex.lib.smith.utils.VarOp;

import java.util.List;

public interface ITaskFilter<T> {
    List<T> all(VarOp.Filter<T> filter);
    T select(VarOp.Filter<T> filter);
}
