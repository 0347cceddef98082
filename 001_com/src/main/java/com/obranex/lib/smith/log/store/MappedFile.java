/*
 * Appends byte ranges in order to one file opened through a read-write FileChannel, tracks how far
 * it has written and forced to disk, and tears itself down through the reference counting
 * inherited from ReferenceResource. wrotePosition marks the end of valid data and is also the read
 * position; flushedPosition trails it and moves only in flush or its setter. Callers construct it
 * with a name and size, call appendMessage until it answers END_OF_FILE, call flush periodically,
 * and finally call destroy, which closes the channel and can delete the file.
 */
package com.obranex.lib.smith.log.store;

import com.obranex.lib.smith.log.store.result.AppendMessageResult;
import com.obranex.lib.smith.log.store.result.AppendMessageStatus;
import com.obranex.lib.smith.log.utils.UtilAll;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 映射文件
 */
public class MappedFile extends ReferenceResource {
    private static Logger log = LoggerFactory.getLogger(MappedFile.class);
    public static final int OS_PAGE_SIZE = 1024 * 4;
    /**
     * 当前写映射缓存写入的位置，用于写文件的时候移动指针
     */
    protected final AtomicInteger wrotePosition = new AtomicInteger(0);
    /**
     * flush到磁盘的位置
     */
    protected final AtomicInteger flushedPosition = new AtomicInteger(0);

    /**
     * 映射文件的大小
     */
    private int fileSize;
    /**
     * 文件的路径
     */
    private String fileName;
    /**
     * 文件的起始位置，也就是从整个文件体系的尺度来看，本文件对应的位置
     */
    private long fileFromOffset;
    /**
     * 映射文件
     */
    private File file;
    /**
     * 读写通道
     */
    private FileChannel fileChannel;

    public MappedFile() {
    }

    public MappedFile(final String fileName, final int fileSize) throws IOException {
        init(fileName, fileSize);
    }

    private void init(final String fileName, final int fileSize) throws IOException {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.file = new File(fileName);
        // Always 0 here, so getFileFromOffset adds nothing to the flushed offset that
        // MappedFileManager computes from it.
        this.fileFromOffset = 0;
        boolean ok = false;

        // Parent directories are prepared first because RandomAccessFile in "rw" mode creates a
        // missing file but not missing directories.
        UtilAll.ensureDirOK(this.file.getParent());

        try {
            // Mode "rw" creates the file when it is absent and keeps any existing bytes, yet
            // wrotePosition starts at 0, so the first append writes from byte 0.
            this.fileChannel = new RandomAccessFile(this.file, "rw").getChannel();
            ok = true;
        } catch (FileNotFoundException e) {
            log.error("Failed to create file " + this.fileName, e);
            throw e;
        } catch (IOException e) {
            log.error("Failed to mapped file " + this.fileName, e);
            throw e;
        } finally {
            if (!ok && this.fileChannel != null) {
                this.fileChannel.close();
            }
        }
    }

    /**
     * 追加消息，可以追加数组的所有字节
     * @param data 数据
     * @return 追加结果
     */
    public AppendMessageResult appendMessage(final byte[] data) {
        return appendMessage(data, 0, data.length);
    }

    /**
     * 对外追加消息，可以指定数据源的写入偏移量和写入字节数
     * @param data 数据
     * @param offset 数据源的写入偏移量
     * @param length 数据源的写入字节数
     * @return 追加结果
     */
    public AppendMessageResult appendMessage(
        final byte[] data, final int offset, final int length
    ) {
        // Reading the position, writing to the channel and calling addAndGet are separate steps,
        // so the caller must serialize concurrent appends; MappedFileStore does this with
        // putMessageLock.
        int currentPos = this.getReadPosition();

        // 判断剩余空间是否足够写入
        if ((currentPos + length) <= this.fileSize) {
            try {
                // Example with fileSize 1024 and wrotePosition 1000: a length of 24 ends exactly
                // at 1024 and is written at position 1000, while a length of 25 returns
                // END_OF_FILE and writes nothing.
                this.fileChannel.position(currentPos);
                this.fileChannel.write(ByteBuffer.wrap(data, offset, length));
            } catch (Throwable e) {
                log.error("Error occurred when append message to mappedFile.", e);
                // A bad offset or length makes ByteBuffer.wrap throw inside the try, so it also
                // ends here; wrotePosition is unchanged after any failure.
                return new AppendMessageResult(AppendMessageStatus.UNKNOWN_ERROR);
            }
            // 移动position坐标
            this.wrotePosition.addAndGet(length);
            return new AppendMessageResult(AppendMessageStatus.PUT_OK, this.fileName, currentPos, length);
        }

        return new AppendMessageResult(AppendMessageStatus.END_OF_FILE);
    }

    /**
     * 执行刷盘操作
     * @param flushLeastPages  多少页进行刷盘
     * @return The current flushed position
     */
    public int flush(int flushLeastPages) {
        // When too few pages are pending, nothing is forced and the current flushedPosition is
        // returned unchanged.
        if (this.isAbleToFlush(flushLeastPages)) {
            if (this.hold()) {
                // Captured before force, so the recorded flush point covers only bytes written
                // before the force started.
                int value = this.getReadPosition();

                try {
                    // The channel position moves past 0 only after an append, so force runs only
                    // once something has been written; force(false) syncs file content without
                    // requiring a metadata update.
                    if (this.fileChannel.position() != 0) {
                        this.fileChannel.force(false);
                    }
                } catch (Throwable e) {
                    log.error("Error occurred when force data to disk.", e);
                }

                // Set even when force threw, since that failure is only logged.
                this.flushedPosition.set(value);
                this.release();
            } else {
                // If hold fails, the position jumps to the write position without forcing
                // anything.
                log.warn("in flush, hold failed, flush offset = " + this.flushedPosition.get());
                this.flushedPosition.set(this.getReadPosition());
            }
        }
        return this.getFlushedPosition();
    }

    /**
     * 判断是否满足需要执行刷盘的条件
     * @param flushLeastPages 满足刷盘的最小页数
     * @return 是否满足刷盘的条件
     */
    private boolean isAbleToFlush(final int flushLeastPages) {
        int flush = this.flushedPosition.get();
        int write = this.getReadPosition();

        if (flushLeastPages > 0) {
            // Only whole pages count: with flushLeastPages 4, flushed 4096 and written 20480 gives
            // 5 - 1 = 4, so it flushes, while written 20000 gives 4 - 1 = 3, so it waits.
            return ((write / OS_PAGE_SIZE) - (flush / OS_PAGE_SIZE)) >= flushLeastPages;
        }
        // A value of zero or less means flush whenever any byte is pending, which is how a
        // thorough flush is requested.
        return write > flush;
    }

    /**
     * Refuses while the resource is still available and returns true otherwise; it releases
     * nothing itself, because the channel is closed in destroy.
     */
    @Override
    public boolean cleanup(final long currentRef) {
        // 如果没有关闭则不允许清理
        if (this.isAvailable()) {
            log.error("this file[REF:" + currentRef + "] " + this.fileName
                + " have not shutdown, stop unmapping.");
            return false;
        }

        if (this.isCleanupOver()) {
            log.error("this file[REF:" + currentRef + "] " + this.fileName
                + " have cleanup, do not do it again.");
            return true;
        }

        log.info("unmap file[REF:" + currentRef + "] " + this.fileName + " OK");
        return true;
    }

    /**
     * Calls the inherited shutdown with intervalForcibly, then proceeds only if isCleanupOver
     * reports true; otherwise it logs and returns false without closing anything.
     */
    public boolean destroy(final long intervalForcibly, final boolean isDelete) {
        this.shutdown(intervalForcibly);

        if (this.isCleanupOver()) {
            try {
                this.fileChannel.close();
                log.info("close file channel " + this.fileName + " OK");

                // Taken after the close, so the logged milliseconds cover only the delete or
                // release step.
                long beginTime = System.currentTimeMillis();

                if(isDelete){
                    // A false result from delete, or an exception while closing or deleting, is
                    // only logged; destroy still returns true.
                    boolean result = this.file.delete();
                    log.info("delete file[REF:" + this.getRefCount() + "] " + this.fileName
                            + (result ? " OK, " : " Failed, ") + "W:" + this.getWrotePosition() + " F:"
                            + this.getFlushedPosition() + ", "
                            + UtilAll.computeElapsedTimeMilliseconds(beginTime) + "ms");
                }else{
                    log.info("release file[REF:" + this.getRefCount() + "] " + this.fileName  + ", W:"
                            + this.getWrotePosition() + " F:" + this.getFlushedPosition() + ", "
                            + UtilAll.computeElapsedTimeMilliseconds(beginTime) + "ms");
                }
            } catch (Exception e) {
                log.warn("close file channel " + this.fileName + " Failed. ", e);
            }

            return true;
        } else {
            log.warn("destroy mapped file[REF:" + this.getRefCount() + "] " + this.fileName
                + " Failed. cleanupOver: " + this.cleanupOver);
        }

        return false;
    }

    /**
     *
     * @return The max position which have valid data
     */
    private int getReadPosition() {
        return this.wrotePosition.get();
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public File getFile() {
        return file;
    }

    public long getFileFromOffset() {
        return fileFromOffset;
    }

    public int getWrotePosition() {
        return wrotePosition.get();
    }

    public void setWrotePosition(int pos) {
        this.wrotePosition.set(pos);
    }

    public int getFlushedPosition() {
        return flushedPosition.get();
    }

    public void setFlushedPosition(int pos) {
        this.flushedPosition.set(pos);
    }
}
