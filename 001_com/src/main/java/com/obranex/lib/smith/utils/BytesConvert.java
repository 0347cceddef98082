/*
 * Converts between Java numbers and little-endian bytes at an offset in an array: the to* methods
 * assemble a value lowest byte first, and the from* methods write it back in the same order. Each
 * method first checks that enough bytes remain after the offset and throws OutOfBytesRange
 * otherwise. The unsigned writers also throw OutOfSize when the value does not fit its width.
 * Floats and doubles pass as their raw IEEE 754 bits through the 32- and 64-bit helpers.
 */
package com.obranex.lib.smith.utils;

public class BytesConvert {

  /**
   * The message gives tag, array length and offset, e.g. "[to uint32] bytes size: 3 offset: 0".
   */
  static class OutOfBytesRange extends java.lang.RuntimeException {
    OutOfBytesRange(String tag, byte[] bytes, int offset) {
      super("[" + tag + "] bytes size: " + bytes.length + " offset: " + offset);
    }
  }

  public static long toU32(byte[] bytes, int offset) {
    if (bytes.length - offset < 4) {
      throw new OutOfBytesRange("to uint32", bytes, offset);
    }
    // Each byte is widened and masked with 0xff before shifting, so a byte of 0x80 or more adds
    // its unsigned value instead of sign-extending; bytes 01 00 00 80 give 2147483649.
    long v = ((long) (bytes[offset]) & 0xff) | ((long) (bytes[offset + 1]) & 0xff) << 8
        | ((long) (bytes[offset + 2]) & 0xff) << 16 | ((long) (bytes[offset + 3]) & 0xff) << 24;
    return v & 0xffffffffl;
  }

  public static int toU16(byte[] bytes, int offset) {
    if (bytes.length - offset < 2) {
      throw new OutOfBytesRange("to uint16", bytes, offset);
    }
    // The result ranges from 0 to 65535: bytes ff ff give 65535, while toI16 on the same bytes
    // gives -1.
    long v = ((long) (bytes[offset]) & 0xff) | ((long) (bytes[offset + 1]) & 0xff) << 8;
    return (int) (v & 0xffff);
  }

  public static int toU8(byte[] bytes, int offset) {
    if (bytes.length - offset < 1) {
      throw new OutOfBytesRange("to uint8", bytes, offset);
    }
    return (int) (bytes[offset]) & 0xff;
  }

  private static long toI64_(String tag, byte[] bytes, int offset) {
    if (bytes.length - offset < 8) {
      throw new OutOfBytesRange(tag, bytes, offset);
    }
    // The eighth byte fills bits 56 and up, so a last byte of 0x80 or more yields a negative long.
    return ((long) (bytes[offset]) & 0xff) | ((long) (bytes[offset + 1]) & 0xff) << 8
        | ((long) (bytes[offset + 2]) & 0xff) << 16 | ((long) (bytes[offset + 3]) & 0xff) << 24
        | ((long) (bytes[offset + 4]) & 0xff) << 32 | ((long) (bytes[offset + 5]) & 0xff) << 40
        | ((long) (bytes[offset + 6]) & 0xff) << 48 | ((long) (bytes[offset + 7]) & 0xff) << 56;
  }

  public static long toI64(byte[] bytes, int offset) {
    return toI64_("to int64", bytes, offset);
  }

  public static long toI64(byte[] bytes) {
    return toI64(bytes, 0);
  }

  public static double toF64(byte[] bytes) {
    // Reinterprets the eight bytes' bits, so they must hold an IEEE 754 double in little-endian
    // order.
    return Double.longBitsToDouble(toI64_("to double", bytes, 0));
  }

  public static double toF64(byte[] bytes, int offset) {
    return Double.longBitsToDouble(toI64_("to double", bytes, offset));
  }

  private static int toI32_(String tag, byte[] bytes, int offset) {
    if (bytes.length - offset < 4) {
      throw new OutOfBytesRange(tag, bytes, offset);
    }
    // This is int arithmetic, so the fourth byte shifted by 24 sets the sign bit: ff ff ff ff
    // gives -1, where toU32 gives 4294967295.
    return (bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8
        | (bytes[offset + 2] & 0xff) << 16 | (bytes[offset + 3] & 0xff) << 24;
  }

  public static int toI32(byte[] bytes, int offset) {
    return toI32_("to int32", bytes, offset);
  }

  public static int toI32(byte[] bytes) {
    return toI32(bytes, 0);
  }

  public static float toF32(byte[] bytes) {
    return Float.intBitsToFloat(toI32_("to float", bytes, 0));
  }

  public static float toF32(byte[] bytes, int offset) {
    return Float.intBitsToFloat(toI32_("to float", bytes, offset));
  }

  public static short toI16(byte[] bytes, int offset) {
    if (bytes.length - offset < 2) {
      throw new OutOfBytesRange("to int16", bytes, offset);
    }
    // The cast keeps the low 16 bits, giving a signed value from -32768 to 32767.
    return (short) ((bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8);
  }

  public static short toI16(byte[] bytes) {
    return toI16(bytes, 0);
  }

  public static byte toI8(byte[] bytes, int offset) {
    if (bytes.length - offset < 1) {
      throw new OutOfBytesRange("to int8", bytes, offset);
    }
    return bytes[offset];
  }

  public static byte toI8(byte[] bytes) {
    return toI8(bytes, 0);
  }

  /**
   * Reads size bytes, lowest first, into a long: bytes 01 02 03 with size 3 give 0x030201.
   */
  public static long toDynamic(byte[] bytes, int offset, int size) {
    if (bytes.length - offset < size) {
      throw new OutOfBytesRange("to dynamic " + size, bytes, offset);
    }
    long result = 0;
    for (int i = 0; i < size; i++) {
      result |= ((long) bytes[offset + i] & 0xff) << (i * 8);
    }
    return result;
  }

  public static void fromDynamic(long value, byte[] bytes, int offset, int size) {
    if (bytes.length - offset < size) {
      throw new OutOfBytesRange("from dynamic " + size, bytes, offset);
    }
    for (int i = 0; i < size; i++) {
      bytes[offset + i] = (byte) ((value >> (i * 8) & 0xff));
    }
  }

  /**
   * Thrown by the unsigned writers; the message shows the rejected value in hex.
   */
  static class OutOfSize extends RuntimeException {
    OutOfSize(String tag, String hex) {
      super("[" + tag + "] not expected " + hex);
    }

    OutOfSize(String tag, long value) {
      this(tag, Long.toHexString(value));
    }

    OutOfSize(String tag, int value) {
      this(tag, Integer.toHexString(value));
    }
  }

  public static void fromU32(long value, byte[] bytes, int offset) {
    // Masking to 32 bits changes any value outside 0..4294967295, so negatives are rejected too:
    // -1 throws, while 4294967295 is written as ff ff ff ff.
    if ((value & 0xffffffffl) != value) {
      throw new OutOfSize("from uint32", value);
    }
    if (bytes.length - offset < 4) {
      throw new OutOfBytesRange("from uint32", bytes, offset);
    }
    bytes[offset] = (byte) (value & 0xff);
    bytes[offset + 1] = (byte) (value >> 8 & 0xff);
    bytes[offset + 2] = (byte) (value >> 16 & 0xff);
    bytes[offset + 3] = (byte) (value >> 24 & 0xff);
  }

  public static void fromU16(int value, byte[] bytes, int offset) {
    // Same check for 0..65535: 65536 throws.
    if ((value & 0xffff) != value) {
      throw new OutOfSize("from uint16", value);
    }
    if (bytes.length - offset < 2) {
      throw new OutOfBytesRange("from uint16", bytes, offset);
    }
    bytes[offset] = (byte) (value & 0xff);
    bytes[offset + 1] = (byte) (value >> 8 & 0xff);
  }

  public static void fromU8(int value, byte[] bytes, int offset) {
    if ((value & 0xff) != value) {
      throw new OutOfSize("from uint8", value);
    }
    if (bytes.length - offset < 1) {
      throw new OutOfBytesRange("from uint8", bytes, offset);
    }
    bytes[offset] = (byte) (value & 0xff);
  }

  private static void fromI64_(String tag, long value, byte[] bytes, int offset) {
    if (bytes.length - offset < 8) {
      throw new OutOfBytesRange(tag, bytes, offset);
    }
    bytes[offset] = (byte) (value & 0xff);
    // The unsigned shift plus the 0xff mask write each byte whatever the sign; -1 becomes eight ff
    // bytes.
    bytes[offset + 1] = (byte) (value >>> 8 & 0xff);
    bytes[offset + 2] = (byte) (value >>> 16 & 0xff);
    bytes[offset + 3] = (byte) (value >>> 24 & 0xff);
    bytes[offset + 4] = (byte) (value >>> 32 & 0xff);
    bytes[offset + 5] = (byte) (value >>> 40 & 0xff);
    bytes[offset + 6] = (byte) (value >>> 48 & 0xff);
    bytes[offset + 7] = (byte) (value >>> 56 & 0xff);
  }

  public static void fromI64(long value, byte[] bytes, int offset) {
    fromI64_("from int64", value, bytes, offset);
  }

  public static void fromF64(double value, byte[] bytes, int offset) {
    fromI64_("from double", Double.doubleToLongBits(value), bytes, offset);
  }

  public static void fromF32(float value, byte[] bytes, int offset) {
    fromI32_("from float", Float.floatToIntBits(value), bytes, offset);
  }

  private static void fromI32_(String tag, int value, byte[] bytes, int offset) {
    if (bytes.length - offset < 4) {
      throw new OutOfBytesRange(tag, bytes, offset);
    }
    bytes[offset] = (byte) (value & 0xff);
    bytes[offset + 1] = (byte) (value >>> 8 & 0xff);
    bytes[offset + 2] = (byte) (value >>> 16 & 0xff);
    bytes[offset + 3] = (byte) (value >>> 24 & 0xff);
  }

  public static void fromI32(int value, byte[] bytes, int offset) {
    fromI32_("from int32", value, bytes, offset);
  }

  /**
   * Every short fits in two bytes, so no value check is needed; negatives are stored in two's
   * complement.
   */
  public static void fromI16(short value, byte[] bytes, int offset) {
    if (bytes.length - offset < 2) {
      throw new OutOfBytesRange("from int16", bytes, offset);
    }
    bytes[offset] = (byte) (value & 0xff);
    bytes[offset + 1] = (byte) (value >>> 8 & 0xff);
  }

  public static void fromI8(byte value, byte[] bytes, int offset) {
    if (bytes.length - offset < 1) {
      throw new OutOfBytesRange("from int8", bytes, offset);
    }
    bytes[offset] = value;
  }
}
