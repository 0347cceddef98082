/*
 * Null checks on one value or on varargs, where empty means only null. An empty string or an empty
 * collection therefore counts as not empty.
 */
package com.obranex.lib.smith.easy;

public class EasyObject {
    public static boolean isEmpty(Object o) {
        return o == null;
    }

    public static boolean notEmpty(Object o) {
        return !isEmpty(o);
    }

    /**
     * With no arguments, isAllEmpty and isAllNotEmpty return true, and isAnyEmpty and
     * isAnyNotEmpty return false.
     */
    public static boolean isAnyEmpty(Object... args) {
        for (Object o : args) {
            if (isEmpty(o)) return true;
        }
        return false;
    }

    public static boolean isAllEmpty(Object... args) {
        for (Object o : args) {
            if (notEmpty(o)) return false;
        }
        return true;
    }

    public static boolean isAnyNotEmpty(Object... args) {
        for (Object o : args) {
            if (notEmpty(o)) return true;
        }
        return false;
    }

    public static boolean isAllNotEmpty(Object... args) {
        for (Object o : args) {
            if (isEmpty(o)) return false;
        }
        return true;
    }
}
