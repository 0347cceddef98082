/*
 * Two-way table between values and dense indexes, shared by the typed pools. collect returns a
 * value's index and appends the value when it is new, while get and getIndex map between values
 * and indexes. An optional global pool, loaded from a classpath resource by loadGlobal or
 * loadGlobalToLower, is checked first. Its hits come back as indexes converted by
 * FastBinJsonMask.toGlobalPoolIndex, which get recognises and routes to the global lists.
 * Subclasses supply the binary read and write, the type name that picks the resource, and the
 * decoding of each resource entry.
 */
package com.obranex.lib.smith.json.fast.pool;

import com.obranex.lib.smith.json.fast.FastBinJsonMask;
import com.obranex.lib.smith.utils.BuffReader;
import com.obranex.lib.smith.utils.BuffWriter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.SneakyThrows;

public abstract class FastBinJsonPool<T> {
    /**
     * Invariant: V2I maps each value to its position in I2V, and subclass read and write throw
     * when the two sizes differ.
     */
    public final Map<T, Long> V2I = new LinkedHashMap<>();
    public final List<T> I2V = new ArrayList<>();

    public FastBinJsonPool<T> GlobalPool = null;

    public void clear() {
        V2I.clear();
        I2V.clear();
    }

    public int size() {
        return I2V.size();
    }

    /**
     * Indexes flagged as global are translated back and read from GlobalPool, which must already
     * be loaded. Any other index is a position in this pool's own list.
     */
    public T get(long InIndex) {

        if (FastBinJsonMask.isPoolGlobalType(InIndex)) {
            long Idx = FastBinJsonMask.getGlobalPoolIndex(InIndex);
            return GlobalPool.I2V.get((int) Idx);
        }
        return I2V.get((int) InIndex);
    }

    /**
     * Unlike collect, this checks the global pool whenever one is loaded, lower-casing the key
     * when the pool was loaded that way. The local result is unboxed to long, so the key must have
     * been collected beforehand.
     */
    public long getIndex(final T InKey) {
        if (GlobalPool != null) {
            if (isGlobalToLower) {
                final String k = String.valueOf(InKey).toLowerCase(Locale.ROOT);
                if (GlobalPool.V2I.containsKey(k)) {
                    return FastBinJsonMask.toGlobalPoolIndex(GlobalPool.V2I.get(k));
                }
            } else if (GlobalPool.V2I.containsKey(InKey)) {
                return FastBinJsonMask.toGlobalPoolIndex(GlobalPool.V2I.get(InKey));
            }
        }

        return V2I.get(InKey);
    }

    /**
     * The first match wins, and a global hit adds nothing locally. Otherwise an existing index is
     * reused, or the value is appended at the current size: collecting "a", "b", "a" returns 0, 1,
     * 0.
     */
    public long collect(final T InValue) {
        if (usingGlobalPool && GlobalPool != null) {
            if (isGlobalToLower) {
                final String v = String.valueOf(InValue).toLowerCase(Locale.ROOT);
                if (GlobalPool.V2I.containsKey(v)) {
                    return FastBinJsonMask.toGlobalPoolIndex(GlobalPool.V2I.get(v));
                }
            } else if (GlobalPool.V2I.containsKey(InValue)) {
                return FastBinJsonMask.toGlobalPoolIndex(GlobalPool.V2I.get(InValue));
            }
        }

        if (V2I.containsKey(InValue)) {
            return V2I.get(InValue);
        } else {
            long Index = I2V.size();
            V2I.put(InValue, Index);
            I2V.add(InValue);
            return Index;
        }
    }

    /**
     * Only collect consults this flag.
     */
    private boolean usingGlobalPool = true;

    public void setUsingGlobalPool(boolean v) {
        usingGlobalPool = v;
    }

    public abstract void read(final BuffReader reader);

    public abstract void write(final BuffWriter writer);

    public abstract String getType();


    protected boolean isGlobalToLower = false;
    public void loadGlobal() {
        loadGlobal0(false);
    }

    public void loadGlobalToLower() {
        loadGlobal0(true);
    }


    @SneakyThrows
    public void loadGlobal0(final boolean toLower) {
        isGlobalToLower = toLower;
        try (final InputStream input = getGPoolInput(getType())) {
            assert input != null;
            final BuffWriter writer = new BuffWriter(input.available() + 1);
            writer.writeFrom(input);
            final BuffReader reader = new BuffReader(writer.getRawBytes());
            final int first = reader.readU8();
            assert first == 1;

            final FastBinJsonPool<T> GPool = createGPool();

            while (reader.tell() < writer.tell()) {
                final long Index = reader.readU32();
                final int BytesSize = reader.readU16();
                final T value = toType(Index,BytesSize, reader);
                assert !toLower || value instanceof String;
                // Only the map key is lower-cased, so I2V keeps the original spelling for get to
                // return.
                final T lower =  toLower? (T) String.valueOf(value).toLowerCase(Locale.ROOT) :value;
                GPool.I2V.add(value);
                // Record indexes start at 1, so record 1 lands at list position 0 with map value
                // 0, which the check loop below asserts.
                GPool.V2I.put(lower, Index - 1);
            }
            assert GPool.I2V.size() == GPool.V2I.size();
            assert !GPool.I2V.isEmpty();
            final int GPoolSize = GPool.I2V.size();
            for (int i = 0; i < GPoolSize; ++i) {
                final T v = GPool.I2V.get(i);
                if(toLower){
                    final T lower = (T) String.valueOf(v).toLowerCase(Locale.ROOT);
                    assert GPool.V2I.containsKey(lower);
                    assert GPool.V2I.get(lower) == i;
                }else {
                    assert GPool.V2I.containsKey(v);
                    assert GPool.V2I.get(v) == i;
                }
            }
            GlobalPool = GPool;
        }
    }

    protected abstract T toType(final long Index,final int BytesSize,final BuffReader reader);

    protected abstract FastBinJsonPool<T> createGPool();


    protected InputStream getGPoolInput(String type) {
        // For type "number" this opens "/number.numberpool".
        return this.getClass().getResourceAsStream("/" + type + "." + type + "pool");
    }
}
