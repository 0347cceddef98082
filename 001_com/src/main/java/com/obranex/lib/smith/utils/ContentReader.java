/*
 * Reads a whole file into a byte array sized from File.length(), using one read call, and f2s
 * decodes those bytes as UTF-8 text.
 */
package com.obranex.lib.smith.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentReader {
    private static final Logger log = LoggerFactory.getLogger(ContentReader.class);

    public static String f2s(File file) throws IOException {
        return new String(f2b(file), StandardCharsets.UTF_8);
    }

    public static byte[] f2b(File file) throws IOException {
        try (FileInputStream input = new FileInputStream(file)) {
            byte []bytes = new byte[(int)file.length()];
            int len = input.read(bytes);
            // This check runs only when the JVM enables assertions.
            assert bytes.length == len;
            return bytes;
        }
    }
}
