/*
 * Reads the Note binary format in order from an in-memory byte array. It keeps one cursor, and
 * every read moves it forward by the bytes it consumed. Integers come from BytesConvert at the
 * cursor, strings are a U16 byte length followed by UTF-8 bytes, and doubles reuse the 8-byte
 * integer read.
 */
package com.obranex.lib.smith.json.note;

import com.obranex.lib.smith.utils.BytesConvert;

import java.nio.charset.StandardCharsets;

public class BytesReader implements IBuffReader {
    byte[] buff;
    /**
     * Cursor into buff. It starts at 0, and each read adds the number of bytes it consumed.
     */
    int pos = 0;

    public BytesReader(byte[] buff) {
        this.buff = buff;
    }

    @Override
    public boolean checkReadMagic(byte[] magic) {
        var size = Math.min(buff.length, magic.length);
        for (var i = 0; i < size; i++) {
            if (magic[i] != buff[pos + i]) {
                // On a mismatch at index i the cursor still moves past the compared bytes,
                // including the failing one; for example, a mismatch at index 0 advances it by 1.
                pos += i + 1;
                return false;
            }
        }
        pos += size;
        return true;
    }

    @Override
    public long readDynamic(int size) {
        var r = BytesConvert.toDynamic(buff, pos, size);
        pos += size;
        return r;
    }

    @Override
    public String readString() {
        var byteSize = readU16();
        var str = new String(buff, pos, byteSize, StandardCharsets.UTF_8);
        pos += byteSize;
        return str;
    }

    @Override
    public long readU32() {
        var r = BytesConvert.toU32(buff, pos);
        pos += 4;
        return r;
    }

    @Override
    public int readU16() {
        var r = BytesConvert.toU16(buff, pos);
        pos += 2;
        return r;
    }

    @Override
    public int readU8() {
        var r = BytesConvert.toU8(buff, pos);
        pos += 1;
        return r;
    }

    @Override
    public long readI64() {
        var r = BytesConvert.toI64(buff, pos);
        pos += 8;
        return r;
    }

    @Override
    public double readDouble() {
        // The 8 bytes are taken as the raw IEEE 754 bit pattern, not converted numerically.
        return Double.longBitsToDouble(readI64());
    }

    @Override
    public int readI32() {
        var r = BytesConvert.toI32(buff, pos);
        pos += 4;
        return r;
    }

}
