/*
 * Copies data from streams, byte arrays or strings to streams or files and returns the byte count;
 * the stream-to-stream copy also records size and CRC-32 in an Info. Streams passed in are left
 * open for the caller to close.
 */
package com.obranex.lib.smith.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

public class RW {
    public static class Info {
        public int size;
        public int crc32;
    }

    public static int channel(InputStream in, OutputStream out, Info info) throws IOException {
        int total = 0;
        byte[] buff = new byte[32 * 1024];
        CRC32 crc32 = new CRC32();
        int len;
        while ((len = in.read(buff)) != -1) {
            out.write(buff, 0, len);
            crc32.update(buff, 0, len);
            total += len;
        }
        info.size = total;
        // The CRC-32 is at most 32 bits, so the int keeps all its bits; a value of 0xFFFFFFFF is
        // stored as -1.
        info.crc32 = Long.valueOf(crc32.getValue()).intValue();
        return total;
    }

    public static int channel(InputStream in, OutputStream out) throws IOException {
        Info info = new Info();
        return channel(in, out, info);
    }

    public static int channel(byte[] in, OutputStream out) throws IOException {
        out.write(in);
        return in.length;
    }

    public static int channel(byte[] in, File out) throws IOException {
        // FileOutputStream creates or truncates the file, and try-with-resources closes it after
        // writing.
        try (FileOutputStream output = new FileOutputStream(out)) {
            return channel(in, output);
        }
    }

    public static int channel(String in, OutputStream out) throws IOException {
        // Strings are encoded as UTF-8 before writing.
        return channel(in.getBytes(StandardCharsets.UTF_8), out);
    }

    public static int channel(String in, File out) throws IOException {
        try (FileOutputStream outS = new FileOutputStream(out)) {
            return channel(in, outS);
        }
    }
}
