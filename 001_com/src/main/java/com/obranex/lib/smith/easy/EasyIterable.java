/*
 * Short-circuit any and all tests over an Iterable. On an empty one, isAny returns false and isAll
 * returns true.
 */
package com.obranex.lib.smith.easy;

public class EasyIterable {
    public interface Check<T> {
        boolean is(T t);
    }

    public static <T> boolean isAny(Iterable<T> iterable, Check<T> check) {
        for (T t : iterable) {
            if (check.is(t)) return true;
        }
        return false;
    }

    public static <T> boolean isAll(Iterable<T> iterable, Check<T> check) {
        for (T t : iterable) {
            if (!check.is(t)) return false;
        }
        return true;
    }
}
