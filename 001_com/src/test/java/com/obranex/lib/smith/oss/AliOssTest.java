/*
 * Runs the AliOss client against an OssStub server on a free port. The first test builds with an
 * explicit endpoint, keys and bucket, then puts a UTF-8 string and a file. It checks them through
 * the stub's stored bytes and through get into a new folder. The second test builds with only a
 * bucket and supplies the endpoint and keys as system properties, which it clears in finally.
 */
package com.obranex.lib.smith.oss;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.oss.OssStub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AliOssTest {

    /** Put a string and a file, get them back; a missing key is reported as false. */
    @Test
    void putAndGet(@TempDir File dir) throws Exception {
        try (OssStub stub = new OssStub(0)) {
            AliOss oss = new AliOss.Builder().setEndpoint(stub.url()).setAccess("id", "secret").setBucket("tools").build();
            // The non-ASCII text checks that the stored object is the string encoded in the given
            // charset, read straight from the stub under bucket tools and key a/b.txt.
            assertTrue(oss.put("héllo", StandardCharsets.UTF_8, "a/b.txt"));
            assertArrayEquals("héllo".getBytes(StandardCharsets.UTF_8), stub.object("tools", "a/b.txt"));

            File src = new File(dir, "src.bin");
            Files.write(src.toPath(), new byte[]{1, 2, 3});
            assertTrue(oss.put(src, "bin/src.bin"));
            // The folder out does not exist, so get must create it before writing.
            File dst = new File(dir, "out/dst.bin");
            assertTrue(oss.get("bin/src.bin", dst));
            assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(dst.toPath()));

            // A missing key makes get return false rather than throw.
            assertFalse(oss.get("missing", new File(dir, "missing")));
        }
    }

    /** A bucket-only builder (as PrepareTools uses) takes the endpoint and keys from system properties. */
    @Test
    void builderDefaultsFromSystemProperties(@TempDir File dir) throws Exception {
        try (OssStub stub = new OssStub(0)) {
            // These are set before build(), so the builder can take the endpoint and keys from
            // them.
            System.setProperty("oss.endpoint", stub.url());
            System.setProperty("oss.accessKeyId", "id");
            System.setProperty("oss.accessKeySecret", "secret");
            AliOss oss = new AliOss.Builder().setBucket("meta-verse-resources").build();
            assertTrue(oss.put("tool", StandardCharsets.UTF_8, "pre_init/cmd/linux/tool"));
            File dst = new File(dir, "tool");
            assertTrue(oss.get("pre_init/cmd/linux/tool", dst));
            assertEquals("tool", Files.readString(dst.toPath()));
        } finally {
            System.clearProperty("oss.endpoint");
            System.clearProperty("oss.accessKeyId");
            System.clearProperty("oss.accessKeySecret");
        }
    }
}
