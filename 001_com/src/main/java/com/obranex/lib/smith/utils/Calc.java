/*
 * Numeric helpers: a normalized Gaussian kernel, plus a 32-character alphabet used for
 * fixed-length hashes of bytes, strings and numbers and for converting longs to and from base-32
 * text. The static block builds the alphabet's reverse map once. base32ToNumber reverses
 * numberToBase32, e.g. 37 becomes "15" and back.
 */
package com.obranex.lib.smith.utils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Calc {
  private static final Logger log = LoggerFactory.getLogger(Calc.class);

  public static double[][] getGaussKernel(int width, int height, double sigma) {
    // Indexed [u][v], width first. Each weight is A·e^(-d²/2σ²) around the centre (cu, cv). All
    // weights are then divided by their sum so the kernel totals 1, which makes A cancel out.
    // Width 3 puts the centre at u = 1.
    double[][] gauss = new double[width][height];
    double sum = 0.0;
    double twoSigmaSquared = 2.0 * sigma * sigma;
    double pi = Math.PI;
    double cu = (width - 1) / 2.0;
    double cv = (height - 1) / 2.0;
    double A = 1.0 / (pi * twoSigmaSquared);
    double e = Math.E;
    for (int v = 0; v < height; v++) {
      for (int u = 0; u < width; u++) {
        double squaredDistU = (u - cu) * (u - cu);
        double squaredDistV = (v - cv) * (v - cv);
        gauss[u][v] = A * Math.pow(e, -(squaredDistU + squaredDistV) / twoSigmaSquared);
        sum += gauss[u][v];
      }
    }
    for (int v = 0; v < height; v++) {
      for (int u = 0; u < width; u++) {
        gauss[u][v] /= sum;
      }
    }
    return gauss;
  }

  /**
   * Digits and letters without i, l, o and u; each character's index is its digit value.
   */
  private static final char[] BASE32_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
      'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'm', 'n', 'p', 'q', 'r', 's', 't', 'v', 'w', 'x',
      'y', 'z',};

  private static final Map<Character, Integer> BASE32_CHARS_INDICES = new HashMap<>();
  static {
    for (int i = 0; i < BASE32_CHARS.length; i++) {
      char c = BASE32_CHARS[i];
      BASE32_CHARS_INDICES.put(c, i);
      // Letters are also registered in upper case (c - 32), so decoding accepts either case.
      if (c >= 'a') {
        BASE32_CHARS_INDICES.put((char) (c - 32), i);
      }
    }
    log.info("{}", BASE32_CHARS_INDICES);
  }

  public static String hashBase32(byte[] src, int len) {
    int[] data = new int[len];
    // All source bytes are XORed into one seed, which fills the slots as (i ^ seed) & 31. Each
    // byte is then XORed into the slots in turn, wrapping after len. For "A" with len 2: the seed
    // is 91, which fills 27 and 26; 'A' turns slot 0 into 26, giving "tt".
    byte total = ((byte) 26);
    for (byte b : src) {
      total = (byte) (total ^ b);
    }
    for (int i = 0; i < data.length; i++) {
      data[i % data.length] = (i ^ total) & 0x1f;
    }
    int p = 0;
    for (byte b : src) {
      data[p] = (((data[p] ^ b)) & 0x1f);
      p = (p + 1) % data.length;
    }
    char[] result = new char[len];
    for (int i = 0; i < len; i++) {
      result[i] = BASE32_CHARS[data[i]];
    }
    return new String(result);
  }

  public static String hashBase32(String src, int len) {
    return hashBase32(src.getBytes(StandardCharsets.UTF_8), len);
  }

  public static String hashBase32(Number src, int len) {
    return hashBase32(String.valueOf(src), len);
  }

  private static final byte FLAG_B = 0x1f;
  private static final int BUFF_SIZE = 16;
  private static final long FLAG = FLAG_B;

  /**
   * Scratch buffer kept per thread, so concurrent callers never write into each other's digits.
   */
  private static class Base32Buffer extends ThreadLocal<char[]> {
    @Override
    protected char[] initialValue() {
      return new char[BUFF_SIZE];
    }
  }

  private static final Base32Buffer base32Buffer = new Base32Buffer();

  private static final int BEGIN = BUFF_SIZE - 1;

  public static String numberToBase32(long number) {
    char[] chars = base32Buffer.get();
    int p = BEGIN;
    // Fills digits from the right end, low five bits first: 37 writes '5' then '1' and returns
    // "15". Zero gives "0" because the body runs once, and a full long needs at most 13 of the 16
    // slots.
    do {
      chars[p] = BASE32_CHARS[(int) (number & FLAG)];
      number >>>= 5;
    } while (number > 0 && --p >= 0);
    return new String(chars, p, BUFF_SIZE - p);
  }

  public static long base32ToNumber(String base32) {
    long result = 0;
    for (char c : base32.toCharArray()) {
      Integer value = BASE32_CHARS_INDICES.get(c);
      if (value == null) {
        throw new RuntimeException("base32 to number has invalid char: " + c);
      }
      // Each character adds five bits below the earlier ones: "15" gives 1·32 + 5 = 37.
      result = (result << 5) + value;
    }
    return result;
  }
}
