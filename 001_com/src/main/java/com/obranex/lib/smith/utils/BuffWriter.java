/*
 * Builds a little-endian byte array in a growable buffer: each write calls ensure to make room,
 * encodes through BytesConvert at cursor p, then advances p. getBytes returns a copy of only the
 * first p bytes, so seek can move back to overwrite earlier bytes.
 */
package com.obranex.lib.smith.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuffWriter {
  private static final Logger log = LoggerFactory.getLogger("BuffWriter");

  byte[] buffer;
  int p = 0;

  public BuffWriter(int initSize) {
    buffer = new byte[initSize];
  }

  public byte[] getBytes() {
    byte[] result = new byte[p];
    System.arraycopy(buffer, 0, result, 0, p);
    return result;
  }

  /**
   * Returns the backing array itself, usually longer than the written data and replaced whenever
   * grow runs.
   */
  public byte[] getRawBytes() {
    return buffer;
  }

  private void grow(int minCapacity) {
    // overflow-conscious code
    int oldCapacity = buffer.length;
    // Grows by half, e.g. capacity 10 needing 20: 15 is too small, so 20 is used.
    int newCapacity = oldCapacity + (oldCapacity >> 1);
    if (newCapacity - minCapacity < 0)
      newCapacity = minCapacity;
    if (newCapacity < 0) {
      newCapacity = Integer.MAX_VALUE;
    }
    buffer = Arrays.copyOf(buffer, newCapacity);
  }

  private void ensure(int extendSize) {
    if (p + extendSize > buffer.length) {
      grow(p + extendSize);
    }
  }

  public void writeFrom(InputStream input) throws IOException {
    while (true) {
      // Asking for at least one free byte keeps buffer.length - p above zero; a zero-length read
      // would return 0 and the loop would never end.
      ensure(Math.max(1, input.available() + 1));
      int len = input.read(buffer, p, buffer.length - p);
      if (len == -1) {
        break;
      }
      p += len;
    }
  }

  public void writeMagic(byte[] magic) {
    writeBytes(magic);
  }

  /**
   * Copies from the reader's current position without moving the reader's cursor.
   */
  public void writeBytes(BuffReader reader, int len) {
    writeBytes(reader.buffer, reader.p, len);
  }

  public void writeBytes(byte[] bytes) {
    if (bytes == null) {
      throw new RuntimeException("write bytes null");
    }
    writeBytes(bytes, 0, bytes.length);
  }

  public void writeBytes(byte[] bytes, int offset, int len) {
    if (bytes == null) {
      throw new RuntimeException("write bytes null");
    }
    ensure(len);
    System.arraycopy(bytes, offset, buffer, p, len);
    p += len;
  }

  /**
   * Writes the low size bytes of value, lowest first, with no range check: 0x030201 with size 2
   * writes 01 02.
   */
  public void writeDynamic(long value, int size) {
    ensure(size);
    BytesConvert.fromDynamic(value, buffer, p, size);
    p += size;
  }

  public void writeI32(int value) {
    ensure(4);
    BytesConvert.fromI32(value, buffer, p);
    p += 4;
  }

  public void writeI64(long value) {
    ensure(8);
    BytesConvert.fromI64(value, buffer, p);
    p += 8;
  }

  public void writeU32(long value) {
    ensure(4);
    BytesConvert.fromU32(value, buffer, p);
    p += 4;
  }

  public void writeU16(int value) {
    ensure(2);
    BytesConvert.fromU16(value, buffer, p);
    p += 2;
  }

  public void writeU8(int value) {
    ensure(1);
    BytesConvert.fromU8(value, buffer, p);
    p += 1;
  }

  public void writeF64(double value) {
    ensure(8);
    BytesConvert.fromF64(value, buffer, p);
    p += 8;
  }

  public void writeF32(float value) {
    ensure(4);
    BytesConvert.fromF32(value, buffer, p);
    p += 4;
  }

  public int tell() {
    return p;
  }

  /**
   * Moving p backwards lets later writes overwrite, and getBytes then stops at the new p.
   */
  public void seek(int pos) {
    this.p = pos;
  }
}
