/*
 * Immutable value object built once per append; only status and offset have getters.
 */
package com.obranex.lib.smith.log.store.result;

/**
 * Outcome of one append: the status and, when written, the file, offset and byte count.
 */
public class AppendMessageResult {
    private final AppendMessageStatus status;
    private final String fileName;
    private final long wroteOffset;
    private final int wroteBytes;

    /**
     * For results that wrote nothing: the file name is null, and the offset and byte count are
     * zero.
     */
    public AppendMessageResult(AppendMessageStatus status) {
        this(status, null, 0, 0);
    }

    public AppendMessageResult(AppendMessageStatus status, String fileName, long wroteOffset, int wroteBytes) {
        this.status = status;
        this.fileName = fileName;
        this.wroteOffset = wroteOffset;
        this.wroteBytes = wroteBytes;
    }

    public AppendMessageStatus getStatus() {
        return status;
    }

    /**
     * Zero for results built with the status-only constructor.
     */
    public long getWroteOffset() {
        return wroteOffset;
    }
}
