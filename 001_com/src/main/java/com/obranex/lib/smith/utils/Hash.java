/*
 * Computes message digests (SHA-1, SHA-256, SHA-512, MD5) of strings, byte arrays, files or
 * caller-supplied feeders and renders them as raw bytes, lower or upper hex, or Base64. A shared
 * Builder fixes the algorithm, and each handle call wraps its input in an ISha1Update callback
 * inside a Handler. Every output method runs that callback on a new MessageDigest, so nothing is
 * cached and a file is read again on each call.
 */
package com.obranex.lib.smith.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Base64;

import lombok.SneakyThrows;

public class Hash {

    private final static char[] hexL = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private final static char[] hexU = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static final Builder sha1 = new Builder("SHA1");
    public static final Builder sha256 = new Builder("SHA-256");
    public static final Builder sha512 = new Builder("SHA-512");
    public static final Builder md5 = new Builder("MD5");

    /**
     * Feeds input into the supplied digest; it may throw IOException, which bytes() rethrows
     * unchecked.
     */
    public interface ISha1Update {
        void on(MessageDigest md) throws IOException;
    }

    public static class Builder {

        private final String algorithm;

        public Builder(String algorithm) {
            this.algorithm = algorithm;
        }

        public class Handler {

            private final ISha1Update update;

            public Handler(ISha1Update update) {
                this.update = update;
            }

            @SneakyThrows
            public byte[] bytes() {
                MessageDigest md = MessageDigest.getInstance(algorithm);
                update.on(md);
                return md.digest();
            }

            private String str(char[] hex) {
                byte[] bytes = bytes();
                char[] chars = new char[bytes.length * 2];
                for (int i = 0; i < bytes.length; ++i) {
                    // Masking after the shift drops sign extension: byte 0xAB is -85, -85 >> 4 is
                    // -6, and -6 & 0xf is 10, so with hexL the pair becomes 'a' then 'b'.
                    chars[2 * i] = hex[bytes[i] >> 4 & 0xf];
                    chars[2 * i + 1] = hex[bytes[i] & 0xf];
                }
                return new String(chars);
            }

            public String upper() {
                return str(hexU);
            }

            public String lower() {
                return str(hexL);
            }

            public String base64() {
                return Base64.getEncoder().encodeToString(bytes());
            }
        }

        public Handler handle(String str, Charset charset) {
            return handle(str.getBytes(charset));
        }

        public Handler handle(byte[] bytes) {
            return new Handler(md -> md.update(bytes));
        }

        public Handler handle(File file) {
            return new Handler(digest -> {
                long len = file.length();
                // An empty file is not opened, leaving the digest of no input.
                if (len == 0)
                    return;
                try (FileInputStream in = new FileInputStream(file)) {
                    int sz;
                    // The buffer is the file length capped at 32 KiB, so a 100-byte file gets a
                    // 100-byte buffer and a 1 MiB file a 32768-byte one.
                    if (len > 32 * 1024) {
                        sz = 32 * 1024;
                    } else {
                        sz = (int) len;
                    }
                    byte[] buffer = new byte[sz];
                    while ((sz = in.read(buffer)) != -1) {
                        digest.update(buffer, 0, sz);
                    }
                }
            });
        }

        public Handler handle(ISha1Update update) {
            return new Handler(update);
        }

    }
}
