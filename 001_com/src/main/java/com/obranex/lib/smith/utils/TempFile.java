/*
 * Creates a temporary file with a random UUID name prefix, hands it to the callback and deletes it
 * in the finally block whether or not the callback throws; a failed delete is only logged.
 */
package com.obranex.lib.smith.utils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TempFile {

    private static final Logger log = LoggerFactory.getLogger(TempFile.class);

    public static void on(VarOp.Apply<File> onFile) throws IOException {
        UUID uuid = UUID.randomUUID();
        File temp = File.createTempFile(uuid.toString(), "");
        try {
            onFile.on(temp);
            temp.deleteOnExit();
        } finally {
            if (!temp.delete()) log.error("clean file failed");
        }
    }
}
