/*
 * Name-keyed registry of a job's params kept in insertion order; resolve calls resolve on each,
 * and notResolved reports true as soon as one lacks a value, false for an empty registry.
 */
package com.obranex.lib.smith.task.job;

import com.obranex.lib.smith.task.job.i.IParamResolver;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobParams<P extends IParamResolver> {
    private static final Logger log = LoggerFactory.getLogger("JobParams");

    public final Map<String, P> map = new LinkedHashMap<>();

    public P get(String name) {
        return map.get(name);
    }

    public void resolve() {
        for (P param : map.values()) {
            param.resolve();
        }
    }

    public boolean notResolved() {
        for (P param : map.values()) {
            if (!param.hasValue()) {
                return true;
            }
        }
        return false;
    }
}
