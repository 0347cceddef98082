/*
 * Float counterpart of the double pool: a type-size byte of 4, a U32 count, then each value as
 * F32. Keys are Float objects, so normalised inputs are cast back to float before lookup. A
 * repeated value in the stream makes read throw.
 */
package com.obranex.lib.smith.json.fast.pool;

import com.obranex.lib.smith.utils.BuffReader;
import com.obranex.lib.smith.utils.BuffWriter;

public class FastBinJsonFloatPool extends FastBinJsonNumberPool<Float> {

    @Override
    public void read(BuffReader reader) {
        final int TypeSize = reader.readU8();
        if (TypeSize != 4) {
            throw new RuntimeException("error type");
        }

       final long Count = reader.readU32();
        for (long i = 0; i < Count; i += 1) {
            final float v = reader.readF32();
            final long idx = I2V.size();
            I2V.add(v);
            V2I.put(v, idx);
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
            final float v = I2V.get((int) i).floatValue();
            writer.writeF32(v);
        }

        if (I2V.size() != V2I.size()) {
            throw new RuntimeException("size error");
        }
    }

    @Override
    protected Float toType(final long Index,final int BytesSize, final BuffReader reader) {
        // Global records still hold 8-byte doubles, which are narrowed to float here, so the
        // asserted size is 8 rather than 4.
        assert BytesSize == 8 : String.format("Float %s", BytesSize);
        return (float) reader.readF64();
    }

    @Override
    protected FastBinJsonFloatPool createGPool() {
        return new FastBinJsonFloatPool();
    }

    @Override
    protected Number makeNumberBetter(Number value) {
        // The cast keeps the key a Float, because a Double key never equals a stored Float and
        // lookups would miss.
        return (float) makeDoubleBetter(value.doubleValue());
    }
}
