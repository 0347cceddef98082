/*
 * A read-only view over one encoded value inside a FastBinJson's content bytes. `from` binds it to
 * the data, a start position and a base info. Scalars are then resolved from the pools by index.
 * Objects and arrays are read from their count word, slot words and key words, and child views are
 * created on demand.
 */
package com.obranex.lib.smith.json.fast;

import com.obranex.lib.smith.utils.BuffReader;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FastBinJsonValue
{
    private static final Logger log = LoggerFactory.getLogger(FastBinJsonValue.class);

    /**
     * For a container, contentBegin must be the offset of its count word; for a scalar it is the
     * position of its own slot.
     */
    public void from(FastBinJson data, int contentBegin, long baseInfo){
        FastBinJsonValue.this.data = data;
        this.contentReader = new BuffReader(data.Content.getRawBytes());
        this.contentBegin = contentBegin;
        this.type = FastBinJsonType.fromBaseInfo(baseInfo);
        // Only the value bits are kept: a pool index for strings and numbers, and 1 or 0 for
        // bools.
        this.baseInfo = FastBinJsonMask.getPureBaseInfo(baseInfo);
    }

    protected FastBinJson data = null;
    protected BuffReader contentReader = null;
    protected int contentBegin = 0;
    protected FastBinJsonType type = FastBinJsonType.INVALID;
    protected long baseInfo = 0;

    public FastBinJsonType getType() {
        return type;
    }
    public boolean getBool() {
        // Bools keep their value in the base info itself, so no pool is read.
        return this.baseInfo==1;
    }
    public String getString() {
        return this.data.StringPool.get(this.baseInfo);
    }
    public double getDouble() {
        return this.data.NumberPool.get(this.baseInfo).doubleValue();
    }
    public float getFloat() {
        return this.data.NumberPool.get(this.baseInfo).floatValue();
    }
    public Number getNumber() {
        return this.data.NumberPool.get(this.baseInfo);
    }
    /**
     * These read the 32-bit and 64-bit pools directly, whichever pool is active; getInteger uses
     * the active one.
     */
    public int getInt32() {
        return this.data.Int32Pool.get(this.baseInfo).intValue();
    }
    public long getInt64() {
        return this.data.Int64Pool.get(this.baseInfo).longValue();
    }
    public Number getInteger() {
        return this.data.IntegerPool.get(this.baseInfo);
    }

    /**
     * <h3><e>Get Size for Object/Array</e></h3>
     * @return element number
     */
    public int size() {
        // The count is checked against the words left after it; for example, 40 raw bytes with
        // contentBegin 8 allow (40 - 8 - 4) / 4 = 7 elements, so a count of 8 throws.
        this.contentReader.seek(this.contentBegin);
        long count = this.contentReader.readU32();
        long available = ((long) this.data.Content.getRawBytes().length - this.contentBegin - 4) / 4;
        if (count < 0 || count > available)
            throw new IndexOutOfBoundsException("element count " + count + " exceeds content size");
        return (int) count;
    }

    public List<FastBinJsonValue> getValues() {
        int size = this.size();
        List<FastBinJsonValue> result = new ArrayList<>(size);
        this.contentReader.seek(this.contentBegin + 4);
        for (int i = 0; i < size; ++i) {
            long childBaseInfo = this.contentReader.readU32();
            FastBinJsonValue value = new FastBinJsonValue();
            FastBinJsonType childType = FastBinJsonType.fromBaseInfo(childBaseInfo);
            // Codes from ARRAY upward are containers, whose base info holds the offset of their
            // own count word.
            if (childType.value >= FastBinJsonType.ARRAY.value) {
                long offset = FastBinJsonMask.getOffsetFromBaseInfo(childBaseInfo);
                value.from(this.data, (int) offset, childBaseInfo);
            } else
                value.from(this.data, this.contentBegin + 4 + i * 4, childBaseInfo);
            result.add(value);
        }
        return result;
    }

    public List<String> getKeys() {
        int size = this.size();
        List<String> result = new ArrayList<>(size);
        // Keys follow the size base-info words, so this call only makes sense on an OBJECT.
        this.contentReader.seek(this.contentBegin+4 + 4*size);
        for (int i=0; i<size; ++i) {
            long keyIndex = this.contentReader.readU32();
            result.add(this.data.KeyPool.get(keyIndex));
        }
        return result;
    }

    public List<FastBinJsonEntry> getEntries(){
        List<String> keys = this.getKeys();
        List<FastBinJsonValue> values =this.getValues();
        List<FastBinJsonEntry> result = new ArrayList<>(keys.size());
        // Keys and values come from parallel sections, so index i pairs the i-th key with the i-th
        // slot.
        for (int i=0; i<keys.size(); ++i) {
            FastBinJsonEntry entry = new FastBinJsonEntry();
            entry.key = keys.get(i);
            entry.value = values.get(i);
            result.add(entry);
        }
        return result;
    }
}
