/*
 * Reads and writes one named value in a shared JSONObject and converts the stored raw value to the
 * declared type on every get, so nothing converted is cached. get chooses the conversion by the
 * runtime class of the stored value. Strings, numbers and booleans go through the matching Meta.to
 * overload, and an Object-typed parameter gets the raw value back. Collections and arrays are
 * re-read as a JSONArray, and anything else as a JSONObject. Subclasses build on this storage to
 * add linking between jobs.
 */
package com.obranex.lib.smith.task.job;

import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.task.job.i.IParamResolver;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Param<T> extends ParamMeta<T> implements IParamResolver {

    private final static Logger log = LoggerFactory.getLogger(Param.class);

    @Override
    public void resolve() {
        // ignore
    }

    /**
     * Any failure while converting counts as having no value; for example, a stored "abc" on an
     * Integer parameter throws NumberFormatException inside get and this returns false.
     */
    @Override
    public boolean hasValue() {
        try {
            return get() != null;
        } catch (Throwable e) {
            return false;
        }
    }

    public Object raw() {
        return data.get(meta.name);
    }

    public T get() {
        Object o = raw();
        if (o == null) {
            return null;
        }
        if (o instanceof String) {
            return meta.to((String) o);
        }
        if (o instanceof Number) {
            return meta.to((Number) o);
        }
        if (o instanceof Boolean) {
            return meta.to((Boolean) o);
        }
        if (meta.type == Object.class) {
            return (T) o;
        }
        // Re-reading through getJSONArray or getJSONObject lets fastjson turn plain Java
        // collections, arrays or maps into JSON nodes before the typed conversion.
        if (o instanceof Collection || o.getClass().isArray()) {
            return meta.to(data.getJSONArray(meta.name));
        }
        return meta.to(data.getJSONObject(meta.name));
    }

    public void set(T v) {
        data.put(meta.name, v);
    }

    void setO(Object v) {
        data.put(meta.name, v);
    }

    public void set(Param<T> p) {
        set(p.get());
    }

    Param(Field bind, JSONObject bindData) {
        super(bind, bindData);
    }

    Param(Type type, String name, JSONObject bindData) {
        super(type, name, bindData);
    }

}
