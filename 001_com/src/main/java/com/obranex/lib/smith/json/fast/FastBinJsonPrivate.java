/*
 * Serializes a value tree into a compact binary form and reads it back. `from` walks the tree
 * through `from0`, which writes one 32-bit base-info word per value into `Content`. Strings,
 * numbers, integers and object keys live in separate pools and are referenced by index. Objects
 * and arrays reserve a slot per child, write their children after the slots, then backfill the
 * slots. `writeTo` emits the header, content and pools and records their start offsets. `readFrom`
 * restores that state so `FastBinJsonValue` views and `toJson` can decode it.
 */
package com.obranex.lib.smith.json.fast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.json.fast.a.FastBinJsonNode;
import com.obranex.lib.smith.json.fast.a.FastBinJsonNodeConfig;
import com.obranex.lib.smith.json.fast.pool.FastBinJsonDoublePool;
import com.obranex.lib.smith.json.fast.pool.FastBinJsonFloatPool;
import com.obranex.lib.smith.json.fast.pool.FastBinJsonInt32Pool;
import com.obranex.lib.smith.json.fast.pool.FastBinJsonInt64Pool;
import com.obranex.lib.smith.json.fast.pool.FastBinJsonIntegerPool;
import com.obranex.lib.smith.json.fast.pool.FastBinJsonNumberPool;
import com.obranex.lib.smith.json.fast.pool.FastBinJsonPool;
import com.obranex.lib.smith.json.fast.pool.FastBinJsonStringPool;
import com.obranex.lib.smith.utils.BuffReader;
import com.obranex.lib.smith.utils.BuffWriter;
import com.obranex.lib.smith.utils.Reflector;
import com.obranex.lib.smith.utils.VarOp;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FastBinJsonPrivate extends FastBinJsonBinary
{
    private static final Logger log = LoggerFactory.getLogger(FastBinJsonPrivate.class);
    /**
     * Every object or array offset packed into a base info is a position in this buffer, not in
     * the final output written by writeTo.
     */
    protected final BuffWriter Content = new BuffWriter(128);//内容字节流

    /**
     * Object keys are interned here and objects store the pool index rather than the name; only
     * this pool is loaded through loadGlobalToLower.
     */
    protected final FastBinJsonStringPool KeyPool = VarOp.apply(new FastBinJsonStringPool("key"), FastBinJsonPool::loadGlobalToLower);
    protected final FastBinJsonStringPool StringPool = VarOp.apply(new FastBinJsonStringPool("string"), FastBinJsonPool::loadGlobal);
    protected final FastBinJsonDoublePool DoublePool = VarOp.apply(new FastBinJsonDoublePool(), FastBinJsonPool::loadGlobal);
    protected final FastBinJsonFloatPool FloatPool = VarOp.apply(new FastBinJsonFloatPool(), FastBinJsonPool::loadGlobal);
    protected final FastBinJsonInt32Pool Int32Pool = VarOp.apply(new FastBinJsonInt32Pool(), FastBinJsonPool::loadGlobal);
    protected final FastBinJsonInt64Pool Int64Pool = VarOp.apply(new FastBinJsonInt64Pool(), FastBinJsonPool::loadGlobal);
    /**
     * The active number and integer pools default to the single-precision and 32-bit pools;
     * readFrom may switch them to the double or 64-bit pools according to the stored data.
     */
    protected FastBinJsonNumberPool<?> NumberPool = FloatPool;
    protected FastBinJsonIntegerPool<?> IntegerPool = Int32Pool;
    protected boolean showFromLog = false;
    /**
     * When set, integer values encoded from JSON go through the number pool as doubles, so a
     * decoded JSON tree yields FLOAT rather than INTEGER for them.
     */
    protected boolean bJsonNeverInteger = true;

    /**
     * Returns the root base info; the optional log prints it in hex.
     */
    protected long from(Object value, boolean isJson) {
        long result = from0(value, null, isJson);
        if (showFromLog)
            log.info("from({} : {}) = {}", Reflector.getClass(value), value, String.format("%x", result));
        return result;
    }

    /**
     * Checks run in a fixed order: null, JSON object, collection, scalar types, then plain
     * objects, so a JSONObject never reaches the reflective path.
     */
    protected long from0(Object value, FastBinJsonNode node, boolean isJson) {
        try {
            if (value == null)
                return fromNull();

            if (value instanceof JSONObject)
                return fromObject((JSONObject) value, isJson);
            if (value instanceof Collection)
                return fromArray((Collection) value, isJson);
            if (value instanceof String)
                return fromString((String) value);
            if (value instanceof Double)
                return fromNumber((Double) value);
            if (value instanceof Float)
                return fromNumber((Float) value);
            // Integer, Long and BigInteger follow the same rule: with isJson and bJsonNeverInteger
            // they become doubles; otherwise they go to the integer pool, and a BigInteger is cut
            // to its long value.
            if (value instanceof Integer) {
                if (isJson && bJsonNeverInteger)
                    return fromNumber(((Integer) value).doubleValue());
                else
                    return fromInteger((Integer) value);
            }
            if (value instanceof Long) {
                if (isJson && bJsonNeverInteger)
                    return fromNumber(((Long) value).doubleValue());
                else
                    return fromInteger((Long) value);
            }
            if (value instanceof BigInteger) {
                if (isJson && bJsonNeverInteger)
                    return fromNumber(((BigInteger) value).doubleValue());
                else
                    return fromInteger(((BigInteger) value).longValue());
            }
            if (value instanceof Boolean)
                return fromBool((Boolean) value);
            if (value instanceof BigDecimal)
                return fromNumber(((BigDecimal) value).doubleValue());
            // Number types without a branch above, such as Short or Byte, are rejected rather than
            // converted.
            if (value instanceof Number)
                throw new RuntimeException("number type disable to parse: " + value.getClass());

            // A field-level annotation passed in as node takes precedence; otherwise the
            // annotation is looked up on the object. A missing annotation or EXCLUDE writes null
            // instead of the object.
            if (node == null)
                node = Reflector.Annotation.findObjectFirst(value, FastBinJsonNode.class);
            if (node == null || node.config() == FastBinJsonNodeConfig.EXCLUDE)
                return fromNull();
            return fromObject(value, Reflector.Field.findObjectAll(value), isJson);
        } catch (Throwable ex) {
            throw ex;
        }
    }

    /**
     * One key/value pair of an object before encoding; annotation is null for map entries.
     */
    static class Entry {
        String Key;
        long KeyIndex;
        Object Value;
        FastBinJsonNode annotation;
    }

    /**
     * Layout at MyOffset: a u32 count, then count base-info words, then count key-index words,
     * followed by the children's own data.
     */
    protected long fromEntries(List<Entry> Pairs, boolean isJson) {
        NodeTotal++;
        long MyOffset = (long) Content.tell();
        // Entries are ordered by key pool index, so a key's slot position follows the pool order
        // and not the source order.
        Pairs.sort((e1, e2) -> (int) (e1.KeyIndex - e2.KeyIndex));
        Content.writeU32(Pairs.size());

        if (Pairs.size() > 0) {
            // Layout: all base infos first, then all key indexes
            int BaseinfoSize = 4;
            int KeyinfoSize = 4;
            int ItemSize = BaseinfoSize + KeyinfoSize;

            int BaseInfoBegin = Content.tell();
            List<Long> Keys = new ArrayList<>(Pairs.size());
            List<Long> BaseInfoList = new ArrayList<>(Pairs.size());

            // Skip over the 8 bytes per entry reserved for slots, so that nested children are
            // written after them and their offsets are already known when the slots are filled.
            Content.seek(BaseInfoBegin + Pairs.size() * ItemSize);
            for (Entry e : Pairs) {
                Keys.add(e.KeyIndex);
                // from0 also writes a word at the current position; the returned base info is what
                // ends up in the slot.
                BaseInfoList.add(from0(e.Value, e.annotation, isJson));
            }
            int End = Content.tell();

            // Backfill: all base infos first, then all key indexes, then return to the end so that
            // later writes do not overwrite children.
            Content.seek(BaseInfoBegin);
            for (Long v : BaseInfoList)
                Content.writeU32(v);
            for (Long v : Keys)
                Content.writeU32(v);
            Content.seek(End);
        }
        // The object's base info encodes its start offset, so a reader can find it wherever it
        // sits in Content.
        return FastBinJsonMask.toObjectBaseInfo(MyOffset);
    }

    /**
     * Encodes each field in the given set by reflection; a checked exception from field access is
     * rethrown unchecked through sneakyThrow.
     */
    protected long fromObject(Object target, Set<Field> fields, boolean isJson) {
        try {
            List<Entry> Pairs = new LinkedList<>();
            for (Field field : fields) {
                Entry e = new Entry();
                e.Key = field.getName();
                e.KeyIndex = KeyPool.collect(e.Key);
                e.Value = field.get(target);
                // 还需要配置该变量的信息， 比如如何反序列化
                e.annotation = field.getAnnotation(FastBinJsonNode.class);
                Pairs.add(e);
            }
            return fromEntries(Pairs, isJson);
        }
        catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Map entries carry no annotation, so nested plain objects fall back to the annotation lookup
     * on the value itself.
     */
    protected long fromObject(Map<String, ?> json, boolean isJson) {
        List<Entry> Pairs = new LinkedList<>();
        for (Map.Entry<String, ?> entry : json.entrySet()) {
            Entry e = new Entry();
            e.Key = entry.getKey();
            e.KeyIndex = KeyPool.collect(e.Key);
            e.Value = entry.getValue();
            Pairs.add(e);
        }
        return fromEntries(Pairs, isJson);
    }

    /**
     * Same scheme as fromEntries, but with only the 4-byte base-info slots and no key section;
     * elements keep their iteration order.
     */
    protected long fromArray(Collection<?> json, boolean isJson) {
        NodeTotal++;
        long MyOffset = (long) Content.tell();
        Content.writeU32(json.size());

        if (json.size() > 0) {
            // Reserve the base info slots, fill them after the children are written
            int BaseinfoSize = 4;

            int BaseInfoBegin = Content.tell();
            List<Long> BaseInfoList = new ArrayList<>(json.size());

            Content.seek(BaseInfoBegin + json.size() * BaseinfoSize);
            for (Object o : json)
                BaseInfoList.add(from0(o, null, isJson));
            int End = Content.tell();

            Content.seek(BaseInfoBegin);
            for (Long v : BaseInfoList)
                Content.writeU32(v);
            Content.seek(End);
        }
        return FastBinJsonMask.toArrayBaseInfo(MyOffset);
    }

    /**
     * Scalars write their base info in place and return it; the value's bits hold the pool index.
     */
    protected long fromString(String s) {
        long Index = StringPool.collect(s);
        long BaseInfo = FastBinJsonMask.toStringBaseInfo(Index);
        Content.writeU32(BaseInfo);
        return BaseInfo;
    }

    protected long fromNumber(Number n) {
        long Index = NumberPool.collect(n);
        long BaseInfo = FastBinJsonMask.toNumberBaseInfo(Index);
        Content.writeU32(BaseInfo);
        return BaseInfo;
    }

    protected long fromInteger(Number i) {
        long Index = IntegerPool.collect(i);
        long BaseInfo = FastBinJsonMask.toIntegerBaseInfo(Index);
        Content.writeU32(BaseInfo);
        return BaseInfo;
    }

    protected long fromBool(Boolean b) {
        // The bool is stored directly in the value bits as 1 or 0, with no pool.
        long BaseInfo = FastBinJsonMask.toBoolBaseInfo(b ? 1 : 0);
        Content.writeU32(BaseInfo);
        return BaseInfo;
    }

    protected long fromNull() {
        // An all-zero word has type code 0, which FastBinJsonType decodes as NULL.
        long BaseInfo = 0;
        Content.writeU32(BaseInfo);
        return BaseInfo;
    }

    /**
     * The header is written twice: first to reserve its space, then again after the section
     * offsets below are known. This relies on writerHeadTo always writing the same number of
     * bytes.
     */
    protected void writeTo(BuffWriter writer) {
        int Begin = writer.tell();
        writerHeadTo(writer);

        ContentBegin = writer.tell();
        byte[] contentBytes = Content.getBytes();
        writer.writeBytes(contentBytes);

        KeyPoolBegin = writer.tell();
        KeyPool.write(writer);

        StringPoolBegin = writer.tell();
        StringPool.write(writer);

        NumberPoolBegin = writer.tell();
        NumberPool.write(writer);

        IntegerPoolBegin = writer.tell();
        IntegerPool.write(writer);

        int End = writer.tell();
        // Rewrite the header with the now-filled begin offsets, then return to the end so the
        // writer sits after the last pool.
        writer.seek(Begin);
        writerHeadTo(writer);
        writer.seek(End);
    }

    /**
     * Order matters: the header must be read first because it supplies every section offset used
     * below, and the pools are cleared so no entries from earlier use remain.
     */
    protected void readFrom(BuffReader reader) {
        readHeadFrom(reader);

        KeyPool.clear();
        StringPool.clear();
        DoublePool.clear();
        FloatPool.clear();
        Int64Pool.clear();
        Int32Pool.clear();

        Content.seek(0);
        // Copies the content section from the reader's position after the header; its length is
        // the gap between the content and key-pool offsets.
        Content.writeBytes(reader, (int) (KeyPoolBegin - ContentBegin));

        reader.seek((int) KeyPoolBegin);
        KeyPool.read(reader);

        reader.seek((int) StringPoolBegin);
        StringPool.read(reader);

        reader.seek((int) NumberPoolBegin);
        // The first byte of each numeric pool gives its element width; 8 selects the double or
        // 64-bit pool, and any other value selects the float or 32-bit pool.
        int TypeSize = reader.readU8();
        NumberPool = TypeSize == 8 ? DoublePool : FloatPool;
        // Seek back so that the chosen pool's read also consumes the width byte.
        reader.seek((int) NumberPoolBegin);
        NumberPool.read(reader);

        reader.seek((int) IntegerPoolBegin);
        TypeSize = reader.readU8();
        IntegerPool = TypeSize == 8 ? Int64Pool : Int32Pool;
        reader.seek((int) IntegerPoolBegin);
        IntegerPool.read(reader);
    }

    /**
     * Rebuilds a fastjson tree from a decoded value, recursing into objects and arrays; object
     * keys come in the stored (key-index) order.
     */
    protected Object toJson(FastBinJsonValue value, boolean v1) {
        switch (value.getType()) {
            case NULL:
                return null;
            case OBJECT: {
                List<FastBinJsonEntry> entries = value.getEntries();
                Map<String, Object> object = new JSONObject(entries.size());
                for (FastBinJsonEntry entry : entries)
                    object.put(entry.key, toJson(entry.value, v1));
                return object;
            }
            case ARRAY: {
                List<FastBinJsonValue> values = value.getValues();
                JSONArray array = new JSONArray(values.size());
                for (FastBinJsonValue v : values)
                    array.add(toJson(v, v1));
                return array;
            }
            case INTEGER:
                return value.getInteger();
            case FLOAT:
                return value.getNumber();
            case STRING:
                return value.getString();
            case BOOL:
                return value.getBool();
        }
        // Reached for INVALID, which decodes as null.
        return null;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is unchecked, so any Throwable, checked ones included, is rethrown
        // without being wrapped; the return type only lets callers write `throw sneakyThrow(ex)`.
        throw (T) thrown;
    }
}
