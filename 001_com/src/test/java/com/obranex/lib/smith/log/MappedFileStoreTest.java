/*
 * Drives the mapped file store with a ten-byte file size and a counting file-name supplier. It
 * appends three strings and checks the offset at which each one lands. After shutdown it reads the
 * files back from disk. Offsets are positions within the current file, so rolling to a new file
 * resets them to zero.
 */
package com.obranex.lib.smith.log;

import com.obranex.lib.smith.log.store.MappedFileConfig;
import com.obranex.lib.smith.log.store.MappedFileStore;
import com.obranex.lib.smith.log.store.result.AppendMessageResult;
import com.obranex.lib.smith.log.store.result.AppendMessageStatus;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MappedFileStoreTest {

    /** A record that does not fit rolls to a new file; shutdown flushes and keeps written files. */
    @Test
    void rollsOnSizeAndKeepsFiles(@TempDir File dir) throws Exception {
        AtomicInteger n = new AtomicInteger();
        MappedFileConfig config = new MappedFileConfig();
        config.setStorePathRootDir(dir.getPath());
        // With ten bytes, "abcdef" (6) plus "ghij" (4) fill part1.log exactly, and "klmnop" (6) no
        // longer fits.
        config.setMappedFileSize(10);
        config.setUseReentrantLockWhenPutMessage(false);
        // Each new file takes the next counter value, so the files are named part1.log, then
        // part2.log, in creation order.
        config.setFileNameSupplier(() -> "part" + n.incrementAndGet() + ".log");
        MappedFileStore store = new MappedFileStore(config);
        store.start();
        AppendMessageResult first = store.appendData("abcdef");
        assertEquals(AppendMessageStatus.PUT_OK, first.getStatus());
        assertEquals(0, first.getWroteOffset());
        // "ghij" starts right after the six bytes of "abcdef" and ends at byte 10, the file size.
        assertEquals(6, store.appendData("ghij").getWroteOffset());
        // Offset 0 shows the record went whole into a new file rather than being split across two.
        assertEquals(0, store.appendData("klmnop").getWroteOffset());
        store.shutdown();

        String[] names = dir.list();
        Arrays.sort(names);
        assertEquals(Arrays.asList("part1.log", "part2.log"), Arrays.asList(names));
        assertEquals("abcdefghij", Files.readString(new File(dir, "part1.log").toPath()));
        // part2.log reads back as just its six written bytes, not ten, so the unused tail of the
        // mapped size is not kept.
        assertEquals("klmnop", Files.readString(new File(dir, "part2.log").toPath()));
    }
}
