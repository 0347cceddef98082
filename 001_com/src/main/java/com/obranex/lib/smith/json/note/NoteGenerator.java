/*
 * Serializes a tree of maps, lists, arrays, strings, numbers, booleans and nulls into the Note
 * binary format in three ordered steps. pre collects every distinct key and string, and
 * ValueChunkWriter.serialize writes both tables as chunks, numbering entries and setting index
 * widths. serialize then walks the tree again and writes each node with keys and strings replaced
 * by those numbers, so it must run last. The output is the header, the Key chunk, the Str chunk,
 * the Note chunk byte and the root node.
 */
package com.obranex.lib.smith.json.note;

import com.obranex.lib.smith.utils.BuffWriter;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NoteGenerator {

    /**
     * Picks an index width from a table's entry count: 200 gives 1, 300 gives 2 and 70000 gives 4.
     * NoteParser computes the same width from the count it reads, so both sides agree.
     */
    public static int getLenSize(long inLen) {
        return inLen <= 0xFF ? 1 : (inLen <= 0xFFFF ? 2 : 4);
    }

    //先计算出所有还有需要使用的string，先写入到string缓存中，编号
    //然后将所有obj写入到根对象，包括对象字段的key，编号
    //非第一次写入Note节点，之前都在计算存储的键值，以及对字符进行缓存编号

    private static void serializeChunk(BuffWriter buffWriter, int chunkType, Map<String, Long> chunkMap) {
        // Chunk layout: a type byte, the U32 entry count, the U16 longest UTF-8 length, then each
        // entry as a U16 length plus its bytes.
        buffWriter.writeU8(chunkType);
        buffWriter.writeU32(chunkMap.size());

        int maxBytesSize = 0;
        // The longest length is known only after all entries are encoded, so 0 is written here and
        // patched by seeking back; the writer then returns to the end.
        int maxBytesSizePos = buffWriter.tell();
        buffWriter.writeU16(maxBytesSize);

        long index = 0;
        for (var key : chunkMap.keySet()) {
            // Replaces the collected placeholder with the entry's position, so the first entry
            // gets 0; updating an existing key is not a structural change during iteration.
            chunkMap.put(key, index++);
            byte[] strBuf = key.getBytes(StandardCharsets.UTF_8);
            if (strBuf.length > maxBytesSize) {
                maxBytesSize = strBuf.length;
            }
            buffWriter.writeU16(strBuf.length);
            buffWriter.writeBytes(strBuf);
        }

        var endPos = buffWriter.tell();
        buffWriter.seek(maxBytesSizePos);
        buffWriter.writeU16(maxBytesSize);
        buffWriter.seek(endPos);
    }

    static class ValueChunkWriter {
        void collectKey(String key) {
            keyChunk.putIfAbsent(key, (long) 0);
        }

        void collectString(String str) {
            stringChunk.putIfAbsent(str, (long) 0);
        }

        int keyIndexSize = 4;
        int stringIndexSize = 4;
        /**
         * LinkedHashMap keeps first-seen order, which becomes the on-disk order and thus the
         * numbering; duplicates are stored once.
         */
        final Map<String, Long> keyChunk = new LinkedHashMap<>();
        final Map<String, Long> stringChunk = new LinkedHashMap<>();

        void serialize(BuffWriter buffWriter) {
            serializeChunk(buffWriter, ChunkType.Key, keyChunk);
            serializeChunk(buffWriter, ChunkType.Str, stringChunk);
            // The widths are set after the chunks are written but before any node is serialized,
            // which is when serialize reads them.
            keyIndexSize = getLenSize(keyChunk.size());
            stringIndexSize = getLenSize(stringChunk.size());
        }


    }

    private static BuffWriter genBuffer() {
        var buffWriter = new BuffWriter(1024);
        buffWriter.writeMagic(NoteConst.Magic);
        return buffWriter;
    }

    /**
     * Caches the classification per concrete class, Invalid included, so later instances skip the
     * instanceof chain; the map is shared across all calls.
     */
    private static final Map<Class<?>, Integer> ClassType = new ConcurrentHashMap<>();

    private static int getNoteType(Object obj) {
        if (obj == null) return NoteType.Null;
        var clazz = obj.getClass();
        var cache = ClassType.get(clazz);
        if (cache != null) {
            return cache;
        }
        if (obj instanceof Number) {
            ClassType.put(clazz, NoteType.Num);
            return NoteType.Num;
        }
        if (obj instanceof Boolean) {
            ClassType.put(clazz, NoteType.Bool);
            return NoteType.Bool;
        }
        if (obj instanceof String) {
            ClassType.put(clazz, NoteType.Str);
            return NoteType.Str;
        }
        if (obj instanceof Map<?, ?>) {
            ClassType.put(clazz, NoteType.Obj);
            return NoteType.Obj;
        }
        if (obj instanceof List<?>) {
            ClassType.put(clazz, NoteType.Arr_List);
            return NoteType.Arr_List;
        }
        if (obj.getClass().isArray()) {
            ClassType.put(clazz, NoteType.Arr_Array);
            return NoteType.Arr_Array;
        }
        ClassType.put(clazz, NoteType.Invalid);
        return NoteType.Invalid;
    }

    private static void pre(Object obj, ValueChunkWriter writer) {
        var type = getNoteType(obj);
        // Null, Bool, Num and Invalid (-1) all sort below Str and carry no strings. Arr_List and
        // Arr_Array are 41 and 42, so they pass this check and recurse.
        if (type < NoteType.Str) return;// 只收集字符串和key
        if (type == NoteType.Str) {
            String str = (String) obj;
            writer.collectString(str);
            return;
        }
        if (type == NoteType.Obj) {
            Map<String, Object> map = (Map<String, Object>) obj;
            for (var entry : map.entrySet()) {
                writer.collectKey(entry.getKey());
                pre(entry.getValue(), writer);
            }
            return;
        }
        if (type == NoteType.Arr_List) {
            var arr = (List<Object>) obj;
            for (var e : arr) {
                pre(e, writer);
            }
            return;
        }
        if (type == NoteType.Arr_Array) {
            int len = Array.getLength(obj);
            for (int i = 0; i < len; i++) {
                pre(Array.get(obj, i), writer);
            }
            return;
        }
    }

    /**
     * Writes each node as its NoteType byte followed by its payload, recursing into children in
     * iteration order. A string or key that pre did not collect raises an exception instead of
     * writing an index.
     */
    private static void serialize(Object obj, BuffWriter buffWriter, ValueChunkWriter writer) {
        var type = getNoteType(obj);
        if (type == NoteType.Null) {
            buffWriter.writeU8(NoteType.Null);
            return;
        }
        if (type == NoteType.Bool) {
            buffWriter.writeU8(NoteType.Bool);
            boolean v = (boolean) obj;
            buffWriter.writeU8(v ? 1 : 0);
            return;
        }
        if (type == NoteType.Num) {
            // NoteParser reads every number back as a Double, so an Integer or Long written here
            // returns as a Double.
            buffWriter.writeU8(NoteType.Num);
            buffWriter.writeF64(((Number) obj).doubleValue());// 写入数字数值，全部使用64位浮点数
            return;
        }
        if (type == NoteType.Str) {
            String str = (String) obj;
            if (!writer.stringChunk.containsKey(str)) {
                throw new RuntimeException("writer.stringChunk.containsKey(" + str + ")");
            }
            // The index width is stringIndexSize; for example, it is 1 byte while the string table
            // holds at most 255 entries.
            buffWriter.writeU8(NoteType.Str);
            buffWriter.writeDynamic(writer.stringChunk.get(str), writer.stringIndexSize);  // 写入字符串序号
            return;
        }
        if (type == NoteType.Obj) {
            buffWriter.writeU8(NoteType.Obj);
            Map<String, Object> map = (Map<String, Object>) obj;
            // The entry count goes out as a U16, then each key as a keyIndexSize-wide index
            // followed by its value node.
            buffWriter.writeU16(map.size());
            for (var e : map.entrySet()) {
                var key = e.getKey();
                if (!writer.keyChunk.containsKey(key)) {
                    throw new RuntimeException("writer.keyChunk.containsKey(" + key + ")");
                }
                buffWriter.writeDynamic(writer.keyChunk.get(key), writer.keyIndexSize);
                serialize(e.getValue(), buffWriter, writer);
            }
            return;
        }
        if (type == NoteType.Arr_List) {
            // Lists and Java arrays share the wire type Arr; the codes 41 and 42 are internal and
            // never written.
            buffWriter.writeU8(NoteType.Arr);
            var arr = (List<Object>) obj;
            buffWriter.writeI32(arr.size());
            for (var e : arr) {
                serialize(e, buffWriter, writer);
            }
            return;
        }
        if (type == NoteType.Arr_Array) {
            buffWriter.writeU8(NoteType.Arr);
            int len = Array.getLength(obj);
            buffWriter.writeI32(len);
            for (int i = 0; i < len; i++) {
                serialize(Array.get(obj, i), buffWriter, writer);
            }
            return;
        }
        // Reached for Invalid types; pre skipped them silently, so the failure surfaces only here.
        throw new RuntimeException("unsupported type: " + obj.getClass());
    }

    private static byte[] from0(Object obj) {
        var buffWriter = genBuffer();
        var writer = new ValueChunkWriter();
        pre(obj, writer);

        //写入key和字符串块
        writer.serialize(buffWriter);

        buffWriter.writeU8(ChunkType.Note);// 写入chunk,note 对象结构读取器
        serialize(obj, buffWriter, writer);
        return buffWriter.getBytes();
    }

    /**
     * The public overloads only narrow the argument types; each hands its value to from0 with
     * fresh tables.
     */
    public static <T> byte[] from(Map<String, T> node) throws Throwable {
        return from0(node);
    }

    public static <T> byte[] from(T[] node) throws Throwable {
        return from0(node);
    }

    public static <T> byte[] from(List<T> node) throws Throwable {
        return from0(node);
    }

    public static <T> byte[] from(String node) throws Throwable {
        return from0(node);
    }

    public static byte[] from(Note node) {
        return from0(node.value);
    }
}
