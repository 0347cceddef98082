/*
 * Pool of 32-bit integers stored as I32 after a type-size byte of 4 and a U32 count. The integer
 * base widens every key to long, so read stores Long keys as well. write narrows each entry back
 * with intValue.
 */
package com.obranex.lib.smith.json.fast.pool;

import com.obranex.lib.smith.utils.BuffReader;
import com.obranex.lib.smith.utils.BuffWriter;

public  class FastBinJsonInt32Pool extends FastBinJsonIntegerPool<Integer> {

    @Override
    public void read(BuffReader reader) {
        final int TypeSize = reader.readU8();
        if (TypeSize != 4) {
            throw new RuntimeException("error type");
        }

        final long Count = reader.readU32();
        for (long i = 0; i < Count; i += 1) {
            final int v = reader.readI32();
            final long idx = I2V.size();
            I2V.add(v);
            // Integer.equals(Long) is false, so without this cast getIndex and collect, which look
            // up by Long, would miss values read from a stream.
            V2I.put((long) v, idx);
        }

        if (I2V.size() != V2I.size()) {
            throw new RuntimeException("size error");
        }
    }

    @Override
    public void write(BuffWriter writer) {
        writer.writeU8(4);
        long Count = size();
        writer.writeU32(Count);
        for (long i = 0; i < Count; i += 1) {
            final int v = I2V.get((int) i).intValue();
            writer.writeI32(v);
        }

        if (I2V.size() != V2I.size()) {
            throw new RuntimeException("size error");
        }
    }

    @Override
    protected Long toType(final long Index,final int BytesSize, final BuffReader reader) {
        // Global records are 8-byte I64 values kept as Long, which matches the widened keys.
        assert BytesSize == 8 : String.format("Integer %s", BytesSize);
        return reader.readI64();
    }

    @Override
    protected FastBinJsonInt32Pool createGPool() {
        return new FastBinJsonInt32Pool();
    }
}
