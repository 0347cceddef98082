/*
 * Holds the settings, with their defaults, that MappedFileManager and MappedFileStore read.
 * MappedFileManager copies the path, file size, name supplier, time strategy and pattern once in
 * its constructor, and MappedFileStore reads the lock choice and cleaning interval once at
 * construction, so later changes to those do not reach an existing store. The flush settings,
 * deleteWhen and fileReservedTime are read again on every flush-loop pass or cleaning run.
 */
package com.obranex.lib.smith.log.store;

import com.obranex.lib.smith.log.utils.FileSize;

import java.io.File;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基础配置
 */
public class MappedFileConfig {
    private static Logger log = LoggerFactory.getLogger(MappedFileConfig.class);
    /**
     * 存储数据的根目录
     */
    private String storePathRootDir = System.getProperty("user.home") + File.separator + "store" + File.separator;
    /**
     * 单个映射文件的大小
     */
    private int mappedFileSize = 1024 * 1024 * 128;
    /**
     * 写入数据时获取存储锁的方式（可重入锁，自旋锁）
     */
    private boolean useReentrantLockWhenPutMessage = true;
    /**
     * 是否定时刷盘：开启时刷盘线程固定休眠flushInterval毫秒，
     * 否则等待唤醒或超时
     */
    private boolean flushTimed = true;
    /**
     * 刷盘间隔，单位毫秒
     */
    private int flushInterval = 500;
    /**
     * 一次刷新的page数目,默认4页
     */
    private int flushLeastPages = 4;
    /**
     * 两次完全flush的间隔，默认十秒
     */
    private int flushThoroughInterval = 1000 * 10;
    /**
     * 清理间隔
     */
    private int cleanResourceInterval = 10000;
    /**
     * 指定触发删除文件的时间
     */
    private String deleteWhen = "04";
    /**
     * 文件保留时间，也就是最后一次更新时间到现在的时间最大值，
     * 如果超过该值，则认为是过期文件，可以被删除。默认72小时
     */
    private int fileReservedTime = 72;
    /**
     * 文件命名生成器，可替代基于时间戳的文件名
     */
    private Supplier<Object> fileNameSupplier = null;

    /**
     * 是否开启时间策略
     * 时间戳监测当前时间是否超过文件变更基准时间，超过则变更（方便进行日志拆分）
     */
    private boolean timeStrategy = false;
    /**
     * 时间拆分策略的时间格式，用于计算下次变更文件的触发时间
     */
    private String timePattern = "yyyy-MM-dd HH:mm:ss";

    public String getStorePathRootDir() {
        return storePathRootDir;
    }

    public void setStorePathRootDir(String storePathRootDir) {
        this.storePathRootDir = storePathRootDir;
    }

    /**
     * The default is 134,217,728 bytes (128 MiB); a single append longer than this never fits in
     * one file and gets END_OF_FILE.
     */
    public int getMappedFileSize() {
        return mappedFileSize;
    }

    public void setMappedFileSize(int mappedFileSize) {
        this.mappedFileSize = mappedFileSize;
    }

    /**
     * Values above Integer.MAX_VALUE are clamped, so a getSize of 3,221,225,472 becomes
     * 2,147,483,647; smaller values are cast unchanged.
     */
    public void setMappedFileSize(FileSize mappedFileSize) {
        long size = mappedFileSize.getSize();
        if (size > Integer.MAX_VALUE) {
            this.mappedFileSize  = Integer.MAX_VALUE;
            log.warn("setMappedFileSize, fileSize:{}, actually:Integer.MAX_VALUE", mappedFileSize);
        } else {
            this.mappedFileSize  = (int)(size);
            log.info("setMappedFileSize, fileSize:{}, actually:{}",
                    mappedFileSize, this.mappedFileSize);
        }
    }

    /**
     * True selects PutMessageReentrantLock and false selects PutMessageSpinLock in the
     * MappedFileStore constructor.
     */
    public boolean isUseReentrantLockWhenPutMessage() {
        return useReentrantLockWhenPutMessage;
    }

    public void setUseReentrantLockWhenPutMessage(boolean useReentrantLockWhenPutMessage) {
        this.useReentrantLockWhenPutMessage = useReentrantLockWhenPutMessage;
    }

    /**
     * True makes the flush thread call Thread.sleep for flushInterval on each pass; false calls
     * waitForRunning with the same interval instead.
     */
    public boolean isFlushTimed() {
        return flushTimed;
    }

    public void setFlushTimed(boolean flushTimed) {
        this.flushTimed = flushTimed;
    }

    public int getFlushInterval() {
        return flushInterval;
    }

    public void setFlushInterval(int flushInterval) {
        this.flushInterval = flushInterval;
    }

    /**
     * Counted in 4096-byte pages, so the default of 4 waits for 16,384 bytes of whole pending
     * pages; a value of 0 or less flushes any pending byte.
     */
    public int getFlushLeastPages() {
        return flushLeastPages;
    }

    public void setFlushLeastPages(int flushLeastPages) {
        this.flushLeastPages = flushLeastPages;
    }

    /**
     * Every this many milliseconds, the flush thread ignores flushLeastPages and flushes with 0.
     */
    public int getFlushThoroughInterval() {
        return flushThoroughInterval;
    }

    public void setFlushThoroughInterval(int flushThoroughInterval) {
        this.flushThoroughInterval = flushThoroughInterval;
    }

    /**
     * Period in milliseconds of the cleaning task, whose first run comes 60,000 ms after the store
     * is constructed.
     */
    public int getCleanResourceInterval() {
        return cleanResourceInterval;
    }

    public void setCleanResourceInterval(int cleanResourceInterval) {
        this.cleanResourceInterval = cleanResourceInterval;
    }

    /**
     * Passed unchanged to UtilAll.isItTimeToDo on each cleaning run.
     */
    public String getDeleteWhen() {
        return deleteWhen;
    }

    public void setDeleteWhen(String deleteWhen) {
        this.deleteWhen = deleteWhen;
    }

    /**
     * In hours; cleaning multiplies it by 3,600,000, so 72 becomes 259,200,000 ms after a file's
     * last modification.
     */
    public int getFileReservedTime() {
        return fileReservedTime;
    }

    public void setFileReservedTime(int fileReservedTime) {
        this.fileReservedTime = fileReservedTime;
    }

    /**
     * Handed to UtilAll.nextFileName each time a new file is created; it is null by default.
     */
    public Supplier<Object> getFileNameSupplier() {
        return fileNameSupplier;
    }

    public void setFileNameSupplier(Supplier<Object> fileNameSupplier) {
        this.fileNameSupplier = fileNameSupplier;
    }

    /**
     * When true, MappedFileManager also starts a new file once the current time passes the next
     * trigger that RollingCalendar computes from timePattern.
     */
    public boolean isTimeStrategy() {
        return timeStrategy;
    }

    public void setTimeStrategy(boolean timeStrategy) {
        this.timeStrategy = timeStrategy;
    }

    public String getTimePattern() {
        return timePattern;
    }

    public void setTimePattern(String timePattern) {
        this.timePattern = timePattern;
    }
}
