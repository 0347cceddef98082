/*
 * Input parameter that can be linked to one ParamOut, usually of another job. While it is linked,
 * get reads through the output, and resolve copies the output's current value into this input's
 * own backing data. Linking also records that this input's job depends on the output's job.
 */
package com.obranex.lib.smith.task.job;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParamIn<T> extends Param<T> {

    private final static Logger log = LoggerFactory.getLogger(ParamIn.class);

    @Override
    public void resolve() {
        if (link != null) {
            set(link.get());
        }
    }

    /**
     * Null means the value comes from this input's own data; once set, the link is never replaced.
     */
    ParamOut<T> link = null;

    @Override
    public T get() {
        if (link != null) {
            return link.get();
        } else {
            return super.get();
        }
    }

    ParamIn(Field bind, JSONObject bindData) {
        super(bind, bindData);
    }

    ParamIn(Type type, String name, JSONObject bindData) {
        super(type, name, bindData);
    }

    public void resolveByAny(ParamOut<?> link) {
        //noinspection unchecked
        resolveBy((ParamOut<T>) link);
    }

    /**
     * A null link and a second link are both rejected; parent must already be set, because the
     * dependency is added on it.
     */
    public void resolveBy(ParamOut<T> link) {
        if (link == null) {
            throw new RuntimeException("resolve input should not set to null");
        }
        if (this.link != null) {
            throw new RuntimeException(String.format("%s %s set resolver duplicated", parent, meta.name));
        }
        this.link = link;

        parent.addDependency(link.parent);
    }

    public ParamOut<T> getResolver() {
        return this.link;
    }
}
