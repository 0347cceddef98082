/*
 * Collects values keyed by enum constants in a public HashMap for a subclass's build to assemble;
 * set overwrites and chains, and get gives null for unset keys.
 */
package com.obranex.lib.smith.utils;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({ "unused", "WeakerAccess" })
public abstract class TypedBuilder <E extends Enum<?>, T, C> {
    public final Map<E, T> map = new HashMap<>();

    public TypedBuilder<E, T, C> set(E k, T v) {
        map.put(k, v);
        return this;
    }

    public T get(E k) {
        return map.get(k);
    }

    public abstract C build();

}
