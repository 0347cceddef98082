/*
 * Keeps named tasks in insertion order and runs each in turn, catching any Throwable so one
 * failure does not stop the rest; errors are logged with the task name to the given logger, or to
 * this class's logger when that is null.
 */
package com.obranex.lib.smith.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SafeExecutor {

    private static final Logger log = LoggerFactory.getLogger(SafeExecutor.class);

    private final Map<String, Runnable> map = new LinkedHashMap<>();

    /**
     * Reusing a name replaces its task but keeps its original run position.
     */
    public void add(String name, Runnable runnable) {
        map.put(name, runnable);
    }

    public void run(Logger lg) {
        for (Map.Entry<String, Runnable> entry : map.entrySet()) {
            String name = entry.getKey();
            Runnable runnable = entry.getValue();
            try {
                runnable.run();
            } catch (Throwable e) {
                if (lg == null) {
                    log.error("run `{}` with error", name, e);
                } else {
                    lg.error("run `{}` with error", name, e);
                }
            }
        }
    }
}
