package com.obranex.lib.smith.log.mdc;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-thread key/value context; SmithLogger attaches its entries to each record as dynamic fields.
 */
public class SmithMDC {
    private static final ThreadLocal<Map<String, String>> CONTEXT = new ThreadLocal<>();

    public static void put(String key, String value) {
        Map<String, String> map = CONTEXT.get();
        // There is one map per thread, made on the first put. Nothing here clears it, so entries
        // last as long as the thread.
        if (map == null) {
            map = new HashMap<>();
            CONTEXT.set(map);
        }
        map.put(key, value);
    }

    public static String get(String key) {
        Map<String, String> map = CONTEXT.get();
        // Null both when this thread has no map and when the key is missing.
        return map == null ? null : map.get(key);
    }

    /**
     * A copy the caller may change; null when nothing was put on this thread.
     */
    public static Map<String, String> getCopyOfContextMap() {
        Map<String, String> map = CONTEXT.get();
        return map == null ? null : new HashMap<>(map);
    }
}
