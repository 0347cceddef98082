/*
 * Null-safe string emptiness tests; null and "" both count as empty.
 */
package com.obranex.lib.smith.easy;

/**
 * "Empty" here means null or "".
 */
public class EasyString {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean notEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * With no arguments the loop never runs, so the result is false.
     */
    public static boolean isAnyEmpty(String... args) {
        for (String s : args) {
            if (isEmpty(s)) return true;
        }
        return false;
    }
}
