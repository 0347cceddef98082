/*
 * Holds an ordered set of ParamIn entries that all share one nested JSONObject stored under this
 * list's name. Each entry's key is its index string. Entries are added with a direct value or
 * linked to a ParamOut, and their indexes come from an internal counter unless the caller supplies
 * one. get and iteration convert every entry in list order, and resolve resolves each one.
 */
package com.obranex.lib.smith.task.job;

import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.task.job.i.IParamResolver;
import com.obranex.lib.smith.utils.Debug;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParamInList<T> extends ParamMeta<T> implements IParamResolver, Iterable<T> {

    private final static Logger log = LoggerFactory.getLogger("ParamInList");

    /**
     * Insertion order until sort is called; iteration and get follow this order.
     */
    final List<ParamIn<T>> list = new LinkedList<>();

    ParamInList(Field bind, JSONObject bindData) {
        super(bind, bindData);
    }

    ParamInList(Type type, String name, JSONObject bindData) {
        super(type, name, bindData);
    }

    public int size() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    /**
     * Returns a copy of the list, so adding to the result does not change this list, but the
     * ParamIn entries themselves are shared.
     */
    public Collection<ParamIn<T>> raw() {
        return new LinkedList<>(list);
    }

    public Collection<T> get() {
        List<T> result = new LinkedList<>();
        for (ParamIn<T> param : list) {
            result.add(param.get());
        }
        return result;
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            private final Iterator<ParamIn<T>> iterator = list.iterator();

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public T next() {
                return iterator.next().get();
            }
        };
    }

    /**
     * The index is used exactly as given and does not advance the counter.
     */
    public void addResolver(ParamOut<?> link, String allocIndex) {
        ParamIn<T> param = append(allocIndex);
        param.resolveByAny(link);
    }

    public void addResolver(ParamOut<T> link) {
        ParamIn<T> param = append();
        param.resolveBy(link);
    }

    /**
     * Starts at 0, so the first automatic entry gets key "0", the next "1", and so on.
     */
    private final AtomicInteger alloc = new AtomicInteger(0);

    public void add(T value) {
        ParamIn<T> param = append();
        param.set(value);
    }

    private ParamIn<T> append() {
        String index = String.valueOf(alloc.getAndIncrement());
        return append(index);
    }

    ParamIn<T> createOne(String allocIndex, JSONObject bindData) {
        return new ParamIn<>(meta.type, allocIndex, bindData);
    }

    /**
     * Creates the nested object the first time it is needed, so an empty list writes nothing into
     * data. Copying parent onto the entry lets resolveBy record the job dependency.
     */
    ParamIn<T> append(String allocIndex) {
        if (!data.containsKey(meta.name)) {
            JSONObject j = new JSONObject();
            data.put(meta.name, j);
        }
        ParamIn<T> param = createOne(allocIndex, data.getJSONObject(meta.name));
        param.parent = parent;
        list.add(param);
        return param;
    }

    /**
     * Integer.parseInt throws NumberFormatException if any entry key is not a decimal integer.
     */
    public void sort() {
        // Sorts by key as a number, so "2" comes before "10".
        list.sort(Comparator.comparingInt(o -> Integer.parseInt(o.meta.name)));
    }

    /**
     * Re-points every entry at the nested object in the current data, for use after data has been
     * replaced; the nested object is created if it is absent.
     */
    void relinkData() {
        for (ParamIn<T> param : list) {
            if (!data.containsKey(meta.name)) {
                JSONObject j = new JSONObject();
                data.put(meta.name, j);
            }
            param.data = data.getJSONObject(meta.name);
        }
    }

    public void debug() {
        log.info("debug job {} data {} {}", Debug.address(parent), Debug.address(data), data);
    }

    @Override
    public void resolve() {
        for (ParamIn<T> param : list) {
            param.resolve();
        }
    }

    /**
     * True once any entry exists, even if every entry's value is null.
     */
    @Override
    public boolean hasValue() {
        return list.size() > 0;
    }

}
