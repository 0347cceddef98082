/*
 * Reads little-endian values one after another from a byte array, delegating each to BytesConvert
 * and then advancing the cursor by that value's width.
 */
package com.obranex.lib.smith.utils;

public class BuffReader {
  final byte[] buffer;
  /**
   * Cursor into buffer; BuffWriter.writeBytes(BuffReader, int) reads it directly.
   */
  int p = 0;

  public BuffReader(byte[] bytes) {
    buffer = bytes;
  }

  /**
   * Returns true or throws: System.arraycopy raises IndexOutOfBoundsException when fewer than
   * outLen bytes remain.
   */
  public boolean read(byte[] out, int outBegin, int outLen) {
    System.arraycopy(buffer, p, out, outBegin, outLen);
    p += outLen;
    return true;
  }

  public long readU32() {
    long v = BytesConvert.toU32(buffer, p);
    p += 4;
    return v;
  }

  public int readI32() {
    int v = BytesConvert.toI32(buffer, p);
    p += 4;
    return v;
  }

  public long readI64() {
    long v = BytesConvert.toI64(buffer, p);
    p += 8;
    return v;
  }

  public int readU16() {
    int v = BytesConvert.toU16(buffer, p);
    p += 2;
    return v;
  }

  public int readU8() {
    int v = BytesConvert.toU8(buffer, p);
    p += 1;
    return v;
  }

  public double readF64() {
    double v = BytesConvert.toF64(buffer, p);
    p += 8;
    return v;
  }

  public float readF32() {
    float v = BytesConvert.toF32(buffer, p);
    p += 4;
    return v;
  }

  public int tell() {
    return p;
  }

  public void seek(int pos) {
    p = pos;
  }
}
