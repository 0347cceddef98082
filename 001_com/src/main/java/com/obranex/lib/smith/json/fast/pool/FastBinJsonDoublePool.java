/*
 * Pool of doubles indexed in insertion order. Its binary form is one type-size byte (always 8), a
 * U32 count, then each value as F64 in index order. read appends to whatever the lists already
 * hold and fails when the stream repeats a value. Lookups pass through makeNumberBetter, so the
 * keys are rounded doubles.
 */
package com.obranex.lib.smith.json.fast.pool;

import com.obranex.lib.smith.utils.BuffReader;
import com.obranex.lib.smith.utils.BuffWriter;

public class FastBinJsonDoublePool extends FastBinJsonNumberPool<Double> {

    @Override
    public void read(BuffReader reader) {
        final int TypeSize = reader.readU8();
        if (TypeSize != 8) {
            throw new RuntimeException("error type");
        }

       final long Count = reader.readU32();
        for (long i = 0; i < Count; i += 1) {
            final double v = reader.readF64();
            final long idx = I2V.size();
            I2V.add(v);
            V2I.put(v, idx);
        }

        // A repeated value, such as 1.5 twice, gives two list entries but only one map key, so the
        // sizes differ and this throws.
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
            final double v = I2V.get((int) i).doubleValue();
            writer.writeF64(v);
        }

        if (I2V.size() != V2I.size()) {
            throw new RuntimeException("size error");
        }
    }

    @Override
    protected Double toType(final long Index,final int BytesSize, final BuffReader reader) {
        // Global-pool records hold 8-byte doubles, and the index argument is not used.
        assert BytesSize == 8 : String.format("Double %s", BytesSize);
        return reader.readF64();
    }

    @Override
    protected FastBinJsonDoublePool createGPool() {
        return new FastBinJsonDoublePool();
    }

    @Override
    protected Number makeNumberBetter(Number value) {
        return makeDoubleBetter(value.doubleValue());
    }
}
