/*
 * Decodes Note binary data back into Java values. It checks the header, loads the key and string
 * tables, expects the Note chunk byte, then decodes one root node. Route dispatches on each node's
 * type byte through a lookup table and recurses for maps and arrays. ValueChunkReader supplies the
 * tables and the index widths used by references. Maps decode to LinkedHashMap, arrays to
 * ArrayList and numbers to Double.
 */
package com.obranex.lib.smith.json.note;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class NoteParser {

    /**
     * Must match NoteGenerator.getLenSize, because the generator chose its index widths with it
     * from the same table sizes.
     */
    public static int getLenSize(long inLen) {
        return inLen <= 0xFF ? 1 : (inLen <= 0xFFFF ? 2 : 4);
    }

    static class Route {
        static interface Router {
            Object on(IBuffReader buffReader, ValueChunkReader reader);
        }

        /**
         * Indexed by the type byte, 0 to 5; any other byte, including 41 and 42, fails the bounds
         * or null check in router.
         */
        static Router Routers[] = new Router[NoteType.Count];

        static {
            Routers[NoteType.Null] = (buffReader, keyChunkReader) -> null;
            Routers[NoteType.Bool] = (buffReader, keyChunkReader) -> buffReader.readU8() != 0;
            Routers[NoteType.Num] = (buffReader, keyChunkReader) -> buffReader.readDouble();
            Routers[NoteType.Str] = Route::parseForString;
            Routers[NoteType.Arr] = Route::parseForArray;
            Routers[NoteType.Obj] = Route::parseForMap;
        }

        private static Object router(IBuffReader buffReader, ValueChunkReader reader) {
            var type = buffReader.readU8();
            if (type < 0 || type >= Routers.length || Routers[type] == null) {
                throw new RuntimeException("invalid note type " + type);
            }
            return Routers[type].on(buffReader, reader);
        }

        private static String parseForString(IBuffReader buffReader, ValueChunkReader reader) {
            var index = buffReader.readDynamic(reader.stringIndexSize);
            // An index outside the table throws IndexOutOfBoundsException from ArrayList.get.
            return reader.stringChunk.get((int) index);
        }

        private static LinkedHashMap<String, Object> parseForMap(IBuffReader buffReader, ValueChunkReader reader) {
            var keySize = buffReader.readU16();
            // If one map repeats a key index, only the last value is kept, because put overwrites.
            var r = new LinkedHashMap<String, Object>(keySize);
            var maxIndex = reader.keyChunk.size();
            var keyIndexSize = reader.keyIndexSize;
            if (keyIndexSize < 0 || keyIndexSize > 4) {
                throw new RuntimeException("invalid key index size " + keyIndexSize);
            }
            for (var i = 0; i < keySize; i++) {
                var index = buffReader.readDynamic(keyIndexSize);
                var key = reader.keyChunk.get((int) index);
                var val = router(buffReader, reader);
                r.put(key, val);
            }
            return r;
        }

        private static ArrayList<Object> parseForArray(IBuffReader buffReader, ValueChunkReader reader) {
            var size = buffReader.readI32();
            // A negative count is rejected before any element is read.
            if (size < 0) {
                throw new RuntimeException("invalid array size " + size);
            }
            var r = new ArrayList<Object>();
            for (var i = 0; i < size; i++) {
                var val = router(buffReader, reader);
                r.add(val);
            }
            return r;
        }
    }

    //用于读取序号索引
    static class ValueChunkReader {

        /**
         * Reads the U32 entry count and the U16 longest-length field, then that many
         * length-prefixed UTF-8 strings, appending them to chunk.
         */
        static void deserializeChunk(IBuffReader buffReader, ArrayList<String> chunk) {
            var size = buffReader.readU32();
            var byteSize = buffReader.readU16();
            for (var i = 0L; i < size; i++) {
                chunk.add(buffReader.readString());
            }
        }


        int keyIndexSize = 4;
        int stringIndexSize = 4;
        ArrayList<String> keyChunk = new ArrayList<String>();
        ArrayList<String> stringChunk = new ArrayList<String>();

        /**
         * Key and Str chunks may come in either order, and repeated chunks append to the same
         * table. The first other byte ends the loop and is returned for the caller to check, after
         * the widths are derived from the final table sizes.
         */
        int deserialize(IBuffReader buffReader) {
            keyChunk.clear();
            stringChunk.clear();
            while (true) {
                var chunkType = buffReader.readU8();
                if (chunkType == ChunkType.Key) {//第一字节 为 块头字节，标记了是什么类型块
                    deserializeChunk(buffReader, keyChunk);
                }
                else if (chunkType == ChunkType.Str) {
                    deserializeChunk(buffReader, stringChunk);
                }
                else {
                    keyIndexSize = getLenSize(keyChunk.size());
                    stringIndexSize = getLenSize(stringChunk.size());
                    return chunkType;
                }
            }

        }

    }

    public static Note parse(IBuffReader buffReader) {
        var ok = buffReader.checkReadMagic(NoteConst.Magic);
        if (!ok) {
            throw new RuntimeException("magic head incorrect");
        }
        var reader = new ValueChunkReader();
        var chunkType = reader.deserialize(buffReader);
        if (chunkType != ChunkType.Note) {
            throw new RuntimeException("expected chunk type note error " + chunkType);
        }
        // Only the first root node is decoded; bytes after it are not read.
        return new Note(Route.router(buffReader, reader));
    }

    public static Note parse(InputStream input) throws Throwable {
        // The whole stream is read into memory before parsing starts.
        var buff = input.readAllBytes();
        return parse(buff);
    }

    public static Note parse(byte[] buff) {
        IBuffReader buffReader = new BytesReader(buff);
        return parse(buffReader);
    }

}
