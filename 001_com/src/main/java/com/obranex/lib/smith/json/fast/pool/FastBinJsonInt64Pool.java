/*
 * Pool of 64-bit integers: a type-size byte of 8, a U32 count, then each value as I64 in index
 * order. Keys are Long, which the integer base produces from any Number input. read throws if the
 * stream repeats a value.
 */
package com.obranex.lib.smith.json.fast.pool;

import com.obranex.lib.smith.utils.BuffReader;
import com.obranex.lib.smith.utils.BuffWriter;

public  class FastBinJsonInt64Pool extends FastBinJsonIntegerPool<Long> {

    @Override
    public void read(BuffReader reader) {
        final int TypeSize = reader.readU8();
        if (TypeSize != 8) {
            throw new RuntimeException("error type");
        }

       final long Count = reader.readU32();
        for (long i = 0; i < Count; i += 1) {
            final long v = reader.readI64();
            final long idx = I2V.size();
            I2V.add(v);
            V2I.put(v, idx);
        }

        // For example, a stream of 5, 5 leaves two list entries but only one key, so the sizes
        // differ.
        if (I2V.size() != V2I.size()) {
            throw new RuntimeException("size error");
        }
    }

    @Override
    public void write(BuffWriter writer) {
        writer.writeU8(8);
        long Count = size();
        writer.writeU32(Count);
        for (long i = 0; i < Count; i += 1) {
            final long v = I2V.get((int) i).longValue();
            writer.writeI64(v);
        }

        if (I2V.size() != V2I.size()) {
            throw new RuntimeException("size error");
        }
    }

    @Override
    protected Long toType(final long Index,final int BytesSize, final BuffReader reader) {
        // Global records are 8-byte I64 values, and the index argument is not used.
        assert BytesSize == 8 : String.format("Long %s", BytesSize);
        return reader.readI64();
    }

    @Override
    protected FastBinJsonInt64Pool createGPool() {
        return new FastBinJsonInt64Pool();
    }
}
