/*
 * Owns the one current MappedFile under the store directory. It creates a replacement when an
 * append would not fit, when the time strategy's next trigger has passed, or when no file is open.
 * Each replacement first flushes and destroys the old file without deleting it, so older files
 * stay on disk until deleteExpiredFileByTime removes them by age. flushedWhere remembers the last
 * flushed offset so that flush can report whether a call made progress. Appends are not
 * synchronized here; MappedFileStore serializes them.
 */
package com.obranex.lib.smith.log.store;

import com.obranex.lib.smith.log.store.result.AppendMessageResult;
import com.obranex.lib.smith.log.store.result.AppendMessageStatus;
import com.obranex.lib.smith.log.utils.RollingCalendar;
import com.obranex.lib.smith.log.utils.UtilAll;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MappedFileManager {
    private static Logger log = LoggerFactory.getLogger(MappedFileManager.class);

    private final String storePath;

    private final int mappedFileSize;

    /**
     * Null before start or after a failed creation; in either case appendData tries to create a
     * file.
     */
    private MappedFile mappedFile;

    /**
     * 最近一次刷盘偏移量
     */
    protected long flushedWhere = 0;

    /**
     * 清理时至少保留的文件数量
     */
    protected long leastRemains = 4;

    private volatile boolean start = false;

    private volatile boolean shutdown = true;

    /**
     * 文件名生产的函数
     */
    protected Supplier<Object> fileNameSupplier;
    /**
     * 当前时间段开始时间
     */
    protected Date dateInCurrentPeriod = new Date();
    /**
     * 下次检查是否需要变更当前时间戳的触发时间
     */
    protected long nextCheck = 0L;
    /**
     * 滚动日志策略
     */
    protected boolean timeStrategy;
    protected RollingCalendar rollingCalendar;

    public MappedFileManager(MappedFileConfig mappedFileConfig) {
        storePath = mappedFileConfig.getStorePathRootDir();
        mappedFileSize = mappedFileConfig.getMappedFileSize();
        fileNameSupplier = mappedFileConfig.getFileNameSupplier();
        timeStrategy = mappedFileConfig.isTimeStrategy();
        rollingCalendar = new RollingCalendar(mappedFileConfig.getTimePattern());
    }

    /**
     * 启动映射文件管理类
     */
    public synchronized void start() {
        // A second start is ignored; the first call creates the initial file and, under the time
        // strategy, sets the period start and nextCheck.
        if (start) {
            return;
        }
        // 创建映射文件
        createMappedFile();
        if (timeStrategy) {
            // 当前时间戳变更
            setDateInCurrentPeriod(System.currentTimeMillis());
            // 计算下次时间戳变更的触发时间
            computeNextCheck();
        }
        start = true;
        shutdown = false;
        log.info("MappedFileManager start");
    }

    /**
     * 停止映射管理类
     */
    public synchronized void shutdown() {
        if (shutdown) {
            return;
        }
        // The file is deleted on shutdown only if nothing was ever written to it.
        boolean isDelete = mappedFile != null && mappedFile.getWrotePosition() == 0;
        destroyMappedFile(isDelete);
        start = false;
        shutdown = true;
        log.info("MappedFileManager shutdown");
    }

    /**
     * 创建新的映射文件
     */
    public void createMappedFile()  {
        try {
            // Closes the previous file, keeping it on disk, before the next name is generated.
            destroyMappedFile(false);
            String fileName = UtilAll.nextFileName(storePath, fileNameSupplier);
            log.info("new mapped file OK, fileName:" + fileName);
            // Reset because the new file's fileFromOffset is 0 and its positions restart at 0.
            flushedWhere = 0;
            mappedFile = new MappedFile(fileName, mappedFileSize);
        } catch (IOException e) {
            log.warn("new mapped file error: " +  e);
            // The old file is already destroyed at this point, so null records that no file is
            // open.
            mappedFile = null;
        }
    }

    /**
     * 关闭，并删除文件
     * @param isDelete 是否要删除文件
     */
    private void destroyMappedFile(boolean isDelete) {
        // 判断写缓存是否存在
        if (mappedFile == null) {
            return;
        }
        // 关闭前尝试刷盘
        boolean result = false;
        // Makes up to 10 flush(0) calls and stops once one returns true, meaning the flushed
        // offset matched the previous one; the file is then destroyed, with 3000 passed as the
        // shutdown interval.
        for (int i = 0; i < 10 && !result; i++) {
            result = flush(0);
            log.info("old mapped file close, flush retry " + (i + 1) + " times " + (result ? "OK" : "Not OK"));
        }
        // 销毁映射文件
        mappedFile.destroy(3000, isDelete);
    }

    /**
     * 计算下次触发检查更新时间
     */
    protected void computeNextCheck() {
        nextCheck = rollingCalendar.getNextTriggeringDate(dateInCurrentPeriod).getTime();
    }

    /**
     * 变更当前时间戳
     * @param now 时间
     */
    protected void setDateInCurrentPeriod(long now) {
        dateInCurrentPeriod.setTime(now);
    }

    public MappedFile getMappedFile() {
        return mappedFile;
    }

    public AppendMessageResult appendData(byte[] data) {
        return appendData(data, 0, data.length);
    }

    public AppendMessageResult appendData(byte[] data, int offset, int length) {
        // Example with mappedFileSize 1024: wrotePosition 1000 and length 30 gives 1030, so a new
        // file is created and the data is written at 0. A length above 1024 creates a new file on
        // every call and still gets END_OF_FILE from MappedFile.
        boolean isCreate = false;
        // 获取当前存储数据的写入偏移量
        int currentPos = mappedFile == null ? 0 : mappedFile.getWrotePosition();
        // 若当前文件不存在或无法容纳这些消息，创建新的映射文件
        if (mappedFile == null || currentPos + length > this.mappedFileSize) {
            createMappedFile();
            isCreate = true;
        }
        // 判断是否需要变更文件时间戳，若文件在此之前就创建了，则不需要
        if (!isCreate && timeStrategy && System.currentTimeMillis() > nextCheck) {
            // Skipped on a call that already rolled over for size; otherwise, once the time passes
            // nextCheck, the file is replaced and both the period start and nextCheck move
            // forward.
            createMappedFile();
            // 当前时间戳变更
            setDateInCurrentPeriod(System.currentTimeMillis());
            // 计算下次时间戳变更的触发时间
            computeNextCheck();
        }
        if (mappedFile == null) {
            return new AppendMessageResult(AppendMessageStatus.UNKNOWN_ERROR);
        }
        // 添加数据并返回结果
        return mappedFile.appendMessage(data, offset, length);
    }

    /**
     * Returns true when there is no file or when this call's flushed offset equals the previous
     * one; for example, 8192 then 8192 gives true, while 8192 then 12288 gives false and records
     * 12288.
     */
    public boolean flush(final int flushLeastPages) {
        boolean result = true;
        if (mappedFile != null) {
            int offset = mappedFile.flush(flushLeastPages);
            long where = mappedFile.getFileFromOffset() + offset;
            result = where == flushedWhere;
            this.flushedWhere = where;
        }
        return result;
    }

    /**
     * 根据文件最后修改的时间判断是否需要删除过期文件。
     *
     * @param expiredTime 数据过期的时间
     * @return 删除的文件数量
     */
    public int deleteExpiredFileByTime(final long expiredTime) {
        File parentFile = new File(storePath);
        if (!parentFile.exists()) {
            return 0;
        }
        // Only regular files are considered, and names starting with .nas or .nfs are excluded.
        List<File> fileList = Arrays.stream(parentFile.listFiles())
                .filter(file -> file.isFile() && !file.getName().startsWith(".nas") && !file.getName().startsWith(".nfs"))
                .collect(Collectors.toList());
        if (fileList.isEmpty()) {
            return 0;
        }

        int deleteCount = 0;
        int size = fileList.size();
        for (int i = 0; i < size; i++) {
            File file = fileList.get(i);
            // Indices follow the order listFiles returns. The current file is skipped by name, and
            // the last leastRemains entries are kept; for example, 6 files with leastRemains 4
            // leave only indices 0 and 1 as candidates, whose expiredTime in milliseconds is added
            // to their last-modified time.
            if (mappedFile != null && mappedFile.getFile().getName().equals(file.getName())) {
                log.info("ignore file({}), current mappedFile", file);
            } else if (i < size - leastRemains) {
                // 最大存活时间 = 日志文件最后修改时间 + 保留时间阈值
                long liveMaxTimestamp = file.lastModified() + expiredTime;
                if (System.currentTimeMillis() >= liveMaxTimestamp) {
                    try {
                        boolean result = file.delete();
                        // Counted even when delete returns false.
                        deleteCount++;
                        log.info("delete file({}), liveMaxTimestamp = {}, result = {}",
                                file, liveMaxTimestamp, result);
                    } catch (Exception e) {
                        log.info("delete file({}), liveMaxTimestamp = {}, error = {}",
                                file, liveMaxTimestamp, e);
                    }
                }
            } else {
                log.info("ignore file({}), remains mappedFile", file);
            }
        }
        return deleteCount;
    }

}
