/*
 * String pool whose type name is set at construction. That name picks both its global-pool
 * resource and the value of getType. The binary form is a U32 count, a U32 largest entry byte
 * length, then each entry as a U32 length plus UTF-8 bytes in index order. read uses the stored
 * maximum to bound each entry and reuses a single buffer. write only knows that maximum after
 * encoding every entry, so it patches the header at the end.
 */
package com.obranex.lib.smith.json.fast.pool;

import com.obranex.lib.smith.utils.BuffReader;
import com.obranex.lib.smith.utils.BuffWriter;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FastBinJsonStringPool extends FastBinJsonPool<String> {
    private static final Logger log = LoggerFactory.getLogger(FastBinJsonStringPool.class);

    public final String type;

    public FastBinJsonStringPool(String type) {
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void read(BuffReader reader) {
        final long Count = reader.readU32();
        final long MaxBytesSize = reader.readU32();
        // The header maximum must fit a Java array length, because later entries are sized by it.
        if (MaxBytesSize < 0 || MaxBytesSize > Integer.MAX_VALUE) {
            throw new RuntimeException(String.format("max bytes size error %d", MaxBytesSize));
        }
        byte[] buffer = new byte[0];

        for (long i = 0; i < Count; i += 1) {
            final long BytesSize = reader.readU32();
            if (BytesSize < 0 || BytesSize > MaxBytesSize) {
                throw new RuntimeException(String.format("bytes size error %d : %d", BytesSize, MaxBytesSize));
            }
            // The buffer grows only for a longer entry: lengths 3, 10, 5 allocate 3 and then 10
            // bytes, and reuse the 10-byte array for 5.
            if (BytesSize > buffer.length) {
                buffer = new byte[(int) BytesSize];
            }
            reader.read(buffer, 0, (int) BytesSize);
            final String s = new String(buffer, 0, (int) BytesSize, StandardCharsets.UTF_8);
            I2V.add(s);
            V2I.put(s, i);
        }

        // A repeated string leaves V2I one entry short, so both tables are logged before throwing
        // to show which value repeated.
        if (I2V.size() != V2I.size()) {

            for (int i = 0; i < I2V.size(); i++) {
                log.info("I2V [{}] {}", i, I2V.get(i));
            }
            for (Map.Entry<String, Long> entry : V2I.entrySet()) {
                log.info("V2I [{}] {}", entry.getKey(), entry.getValue());
            }

            final String info = String.format("size error %d : %d", I2V.size(), V2I.size());
            throw new RuntimeException(info);
        }
    }

    @Override
    public void write(BuffWriter writer) {
        long Count = size();
        writer.writeU32(Count);
        long MaxBytesSize = 0;

        // placeholder for the largest entry size, patched after all entries are written
        final int MaxBytesSizeBegin = writer.tell();
        writer.writeU32(0L);

        for (long i = 0; i < Count; i += 1) {
            final String s = I2V.get((int) i);
            final byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            if (bytes.length > MaxBytesSize) {
                MaxBytesSize = bytes.length;
            }
            writer.writeU32(bytes.length);
            writer.writeBytes(bytes);
        }

        // Remember the end so that writing resumes there after the header patch.
        final int EndPos = writer.tell();

        writer.seek(MaxBytesSizeBegin);
        writer.writeU32(MaxBytesSize);
        writer.seek(EndPos);

        if (I2V.size() != V2I.size()) {

            throw new RuntimeException("size error");
        }
    }

    @Override
    protected String toType(final long Index,final int BytesSize, final BuffReader reader) {
        // Exactly BytesSize bytes are read and decoded as UTF-8, and the index argument is not
        // used.
        final byte[] bytes = new byte[BytesSize];
        reader.read(bytes, 0, BytesSize);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    protected FastBinJsonStringPool createGPool() {
        return new FastBinJsonStringPool(type);
    }
}
