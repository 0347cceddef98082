/*
 * Checks the little-endian BuffWriter and BuffReader pair, the range checks on unsigned writes,
 * copying a stream into a writer, a Gzip round trip, and the Hash helpers on strings, byte arrays
 * and files. Values must be read back in the order they were written.
 */
package com.obranex.lib.smith.utils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class BytesTest {
    @Test
    void writeAndReadBackLittleEndian() throws Exception {
        BuffWriter w = new BuffWriter(4);
        w.writeU32(0x03B0DABEL);
        w.writeI32(-2);
        w.writeI64(Long.MIN_VALUE + 5);
        w.writeU16(65535);
        w.writeU8(255);
        w.writeF64(1.25);
        w.writeF32(-0.5f);
        w.writeDynamic(0x010203, 3);
        byte[] bytes = w.getBytes();
        // 34 bytes = 4 + 4 + 8 + 2 + 1 + 8 + 4 + 3, the sizes of the eight writes in order.
        assertEquals(34, bytes.length);
        // 0x03B0DABE is stored lowest byte first: BE DA B0 03.
        assertArrayEquals(new byte[]{(byte) 0xBE, (byte) 0xDA, (byte) 0xB0, 0x03}, java.util.Arrays.copyOf(bytes, 4));
        // The 3-byte dynamic value is last, so it starts at offset 34 − 3 = 31.
        assertEquals(0x010203, BytesConvert.toDynamic(bytes, 31, 3));

        BuffReader r = new BuffReader(bytes);
        assertEquals(0x03B0DABEL, r.readU32());
        assertEquals(-2, r.readI32());
        assertEquals(Long.MIN_VALUE + 5, r.readI64());
        assertEquals(65535, r.readU16());
        assertEquals(255, r.readU8());
        assertEquals(1.25, r.readF64());
        assertEquals(-0.5f, r.readF32());
        // 31 bytes have been read; only 3 remain, fewer than the 4 a U32 needs.
        assertThrows(RuntimeException.class, r::readU32);
        // 65536 is one past the largest U16 value, 65535.
        assertThrows(RuntimeException.class, () -> w.writeU16(65536));
        // A negative number has no unsigned 32-bit form.
        assertThrows(RuntimeException.class, () -> BytesConvert.fromU32(-1, new byte[4], 0));

        byte[] big = new byte[100_000];
        new Random(1).nextBytes(big);
        BuffWriter s = new BuffWriter(16);
        // Copies 100,000 bytes into a writer started with 16, and every byte must come back
        // unchanged.
        s.writeFrom(new ByteArrayInputStream(big));
        assertArrayEquals(big, s.getBytes());
        assertArrayEquals(big, Gzip.uncompress(Gzip.compress(big)));
    }

    @Test
    void hashes(@TempDir File dir) throws Exception {
        // These are the standard digests of "abc"; lower() and upper() only change the hex letter
        // case.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Hash.sha1.handle("abc", StandardCharsets.UTF_8).lower());
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Hash.md5.handle("abc".getBytes(StandardCharsets.UTF_8)).upper());
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Hash.sha256.handle("abc", StandardCharsets.UTF_8).lower());
        byte[] big = new byte[100_000];
        new Random(2).nextBytes(big);
        File f = new File(dir, "f.bin");
        Files.write(f.toPath(), big);
        // Hashing the file must give the same digest as hashing its bytes in memory.
        assertEquals(Hash.sha512.handle(big).lower(), Hash.sha512.handle(f).lower());
    }
}
