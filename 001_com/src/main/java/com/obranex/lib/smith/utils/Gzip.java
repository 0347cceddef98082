/*
 * Compresses and decompresses whole byte arrays in the gzip format entirely in memory, with
 * checked I/O exceptions rethrown unchecked through Lombok's SneakyThrows.
 */
package com.obranex.lib.smith.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import lombok.SneakyThrows;

public class Gzip {
    //  加压缩
    @SneakyThrows
    public static byte[] compress(byte[] src) {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream();
             GZIPOutputStream gzip = new GZIPOutputStream(out);
        ) {
            gzip.write(src);
            // Closing the gzip stream here writes the remaining deflated data and the gzip trailer
            // into out; without it toByteArray would return truncated output.
            gzip.close();
            return out.toByteArray();
        }
    }

    //  解压缩
    @SneakyThrows
    public static byte[] uncompress(byte[] data) {
        BuffWriter writer = new BuffWriter(1024);
        try (ByteArrayInputStream in = new ByteArrayInputStream(data);
             GZIPInputStream unGzip = new GZIPInputStream(in)
        ) {
            writer.writeFrom(unGzip);
            return writer.getBytes();
        }
    }
}
