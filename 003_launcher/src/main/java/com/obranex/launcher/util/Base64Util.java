/*
 * Converts between files or URIs and standard Base64 text. Failures are logged, and a fallback
 * result is returned instead of an exception.
 */
package com.obranex.launcher.util;

import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Base64Util {

    private static final Logger log = LoggerFactory.getLogger(Base64Util.class);

    public static final Base64.Encoder ENCODER = Base64.getEncoder();

    public static final Base64.Decoder DECODER = Base64.getDecoder();

    /**
     * Returns FALSE, after logging, on malformed Base64 or any write error. Decoding happens
     * before the file is opened, so bad input leaves an existing file untouched, but opening
     * creates or truncates it, so a failed write can leave it partly written.
     */
    public static Boolean decode(String data, String filePath) {
        try {
            byte[] bytes = decode(data);
            try (OutputStream outputStream = Files.newOutputStream(Paths.get(filePath))) {
                IOUtils.write(bytes, outputStream);
            }
            return Boolean.TRUE;
        } catch (Exception e) {
            log.error("Error while decoding file", e);
            return Boolean.FALSE;
        }
    }

    public static byte[] decode(String base64) {
        return DECODER.decode(base64);
    }

    public static String encode(File file) {
        return encode(file.toURI());
    }

    /**
     * Reads the whole resource into memory; a failed read yields "", which an empty file also
     * yields.
     */
    public static String encode(URI uri) {
        try {
            return encode(IOUtils.toByteArray(uri));
        } catch (Exception e) {
            log.error("Error while encoding URI", e);
            return "";
        }
    }

    public static String encode(byte[] data) {
        return ENCODER.encodeToString(data);
    }

}
