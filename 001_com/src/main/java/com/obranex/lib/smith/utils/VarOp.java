/*
 * Small helpers that pass a value to a callback: also returns the callback's result, apply returns
 * the value itself after the callback runs, and let maps it to another type. The other interfaces
 * are plain callback shapes, with and without checked exceptions.
 */
package com.obranex.lib.smith.utils;

import java.util.Collection;

@SuppressWarnings({"unused", "WeakerAccess"})
public class VarOp {

    public interface Also<T> {
        T on(T self);
    }

    public static <T> T also(T var, Also<T> a) {
        return a.on(var);
    }

    public interface Apply<T> {
        void on(T a);
    }

    public static <T> T apply(T var, Apply<T> a) {
        a.on(var);
        return var;
    }

    public interface Let<T, R> {
        R on(T var);
    }

    public static <T, R> R let(T t, Let<T, R> let) {
        return let.on(t);
    }

    public static <T> void whenNotNull(T t, Apply<T> a) {
        if (t != null) a.on(t);
    }

    public static <T> void throwWhenNull(T t, String tips) {
    }

    public interface New<T> {
        T on();
    }

    // tc runs only when t is null, so the default is built lazily.
    public static <T, N extends T> T safe(T t, New<N> tc) {
        return (t != null) ? t : tc.on();
    }

    // The collection may be newly created, so callers must keep the returned reference rather than
    // the one passed in.
    public static <O, C extends Collection<O>> C safeAdd(C c, New<C> cc, O o) {
        c = safe(c, cc);
        c.add(o);
        return c;
    }

    public interface Call {
        void on();
    }

    public interface CallE {
        void on() throws Exception;
    }

    public interface Compare<T, R> {
        R compare(T a, T b);
    }


    public interface Filter<T> {
        boolean is(T v);
    }

    public interface Exec<T> {
        T exec();
    }

    public interface ApplyE<T> {
        void on(T a) throws Exception;
    }
}
