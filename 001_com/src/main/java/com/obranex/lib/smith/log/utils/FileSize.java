package com.obranex.lib.smith.log.utils;

/**
 * A size in bytes read from text such as "10MB", "15KB" or "512" (logback's parser).
 */
public class FileSize extends ch.qos.logback.core.util.FileSize {

    public FileSize(long size) {
        super(size);
    }

    public static FileSize valueOf(String fileSizeStr) {
        // Re-wraps logback's result so callers get this subclass. Logback's parser rejects text it
        // cannot read with an exception.
        return new FileSize(ch.qos.logback.core.util.FileSize.valueOf(fileSizeStr).getSize());
    }
}
