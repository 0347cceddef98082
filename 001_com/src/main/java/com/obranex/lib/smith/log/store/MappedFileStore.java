/*
 * Serializes appends through a lock into a MappedFileManager, runs a background thread that
 * flushes it to disk, and schedules periodic deletion of old files. The constructor builds these
 * parts and already schedules cleaning. start opens the first file and starts the flush thread.
 * shutdown stops the scheduler, lets the flush thread make its final flushes, and then has the
 * manager flush and destroy the current file. start and shutdown are synchronized and guarded by
 * the start and shutdown flags, so repeated calls do nothing.
 */
package com.obranex.lib.smith.log.store;

import com.obranex.lib.smith.log.store.common.ServiceThread;
import com.obranex.lib.smith.log.store.common.ThreadFactoryImpl;
import com.obranex.lib.smith.log.store.lock.PutMessageLock;
import com.obranex.lib.smith.log.store.lock.PutMessageReentrantLock;
import com.obranex.lib.smith.log.store.lock.PutMessageSpinLock;
import com.obranex.lib.smith.log.store.result.AppendMessageResult;
import com.obranex.lib.smith.log.utils.UtilAll;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MappedFileStore {
    private static Logger log = LoggerFactory.getLogger(MappedFileStore.class);
    /**
     * A single thread runs the cleaning task, and shutdown stops it.
     */
    private final ScheduledExecutorService scheduledExecutorService =
            Executors.newSingleThreadScheduledExecutor(new ThreadFactoryImpl("StoreScheduledThread"));
    /**
     * 基础配置
     */
    private final MappedFileConfig mappedFileConfig;
    /**
     * 文件管理
     */
    private final MappedFileManager mappedFileManager;
    /**
     * 刷新服务
     */
    private final FlushCommitLogService flushCommitLogService;
    /**
     * 回收服务
     */
    private final CleanCommitLogService cleanCommitLogService;
    /**
     * 存储操作锁，默认可重入锁
     */
    private final PutMessageLock putMessageLock;

    private volatile boolean start = false;

    private volatile boolean shutdown = true;

    public MappedFileStore(MappedFileConfig mappedFileConfig) {
        this.mappedFileConfig = mappedFileConfig;
        this.mappedFileManager = new MappedFileManager(this.mappedFileConfig);
        this.flushCommitLogService = new FlushRealTimeService();
        this.cleanCommitLogService = new CleanCommitLogService();
        this.putMessageLock = this.mappedFileConfig.isUseReentrantLockWhenPutMessage() ?
                new PutMessageReentrantLock() : new PutMessageSpinLock();
        addScheduleTask();
    }

    /**
     * 启动mappedFileStore
     */
    public synchronized void start() {
        if (start) {
            return;
        }
        // 启动文件管理，并创建映射文件对象
        mappedFileManager.start();
        // 启动刷盘服务
        flushCommitLogService.start();
        start = true;
        shutdown = false;
        log.info("MappedFileStore start");
    }

    /**
     * 关闭mappedFileStore
     */
    public synchronized void shutdown() {
        if (shutdown) {
            return;
        }
        // 关闭周期性的任务，如定期清理过期文件
        scheduledExecutorService.shutdown();
        // 关闭刷盘服务，退出前会尝试将数据刷到磁盘
        flushCommitLogService.shutdown();
        // 关闭映射文件管理类
        mappedFileManager.shutdown();
        start = false;
        shutdown = true;
        log.info("MappedFileStore shutdown");
    }

    /**
     * The first run comes 60,000 ms after construction, whether or not start has been called, and
     * later runs follow every cleanResourceInterval ms at a fixed rate.
     */
    private void addScheduleTask() {
        // 定时清理文件
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                cleanCommitLogService.run();
            }
        }, 1000 * 60, mappedFileConfig.getCleanResourceInterval(), TimeUnit.MILLISECONDS);
    }

    public MappedFile getMappedFile() {
        return mappedFileManager.getMappedFile();
    }

    /**
     * The UTF-8 byte count is what counts against the file size; for example, "héllo" has 5
     * characters but 6 bytes.
     */
    public AppendMessageResult appendData(String msg) {
        byte[] data = msg.getBytes(StandardCharsets.UTF_8);
        return appendData(data, 0, data.length);
    }

    public AppendMessageResult appendData(byte[] data) {
        return appendData(data, 0, data.length);
    }

    public AppendMessageResult appendData(final byte[] data, final int offset, final int length) {
        // Held across the whole manager call, so the size check, any file rollover and the write
        // happen as one step for each caller.
        putMessageLock.lock();
        try {
            return mappedFileManager.appendData(data, offset, length);
        } finally {
            putMessageLock.unlock();
        }
    }

    /**
     * 刷盘服务
     */
    abstract class FlushCommitLogService extends ServiceThread {
        /**
         * Number of final flush(0) attempts made when the flush thread stops.
         */
        protected static final int RETRY_TIMES_OVER = 10;
    }

    /**
     * flush强制刷新服务
     */
    class FlushRealTimeService extends FlushCommitLogService {
        /**
         * Starting at 0 makes the first loop pass a thorough flush.
         */
        private long lastFlushTimestamp = 0;

        @Override
        public void run() {
            log.info(this.getServiceName() + " service started");

            while (!this.isStopped()) {
                // Settings are reread on each pass, so config changes take effect without a
                // restart.
                boolean flushTimed = mappedFileConfig.isFlushTimed();
                int flushInterval = mappedFileConfig.getFlushInterval();
                int flushLeastPages = mappedFileConfig.getFlushLeastPages();
                int flushThoroughInterval = mappedFileConfig.getFlushThoroughInterval();

                long currentTimeMillis = System.currentTimeMillis();
                // Once flushThoroughInterval has passed since the last thorough flush, this pass
                // uses 0 pages and forces any pending byte; for example, with the last at 0 and an
                // interval of 10,000 ms, a pass at 10,500 ms flushes everything.
                if (currentTimeMillis >= (this.lastFlushTimestamp + flushThoroughInterval)) {
                    this.lastFlushTimestamp = currentTimeMillis;
                    flushLeastPages = 0;
                }

                try {
                    // 等待时间间隔后再执行刷盘任务
                    if (flushTimed) {
                        // The wait comes before the flush, so each flush also covers data appended
                        // during the wait.
                        Thread.sleep(flushInterval);
                    } else {
                        this.waitForRunning(flushInterval);
                    }

                    long begin = System.currentTimeMillis();
                    mappedFileManager.flush(flushLeastPages);
                    long past = System.currentTimeMillis() - begin;
                    if (past > 500) {
                        log.info("Flush data to disk costs {} ms", past);
                    }
                } catch (Throwable e) {
                    // Any failure, including an interrupt during sleep, is logged, and the loop
                    // continues until isStopped reports true.
                    log.warn(this.getServiceName() + " service has exception. ", e);
                }
            }

            // Normal shutdown, to ensure that all the flush before exit
            boolean result = false;
            // Stops early once flush(0) returns true, meaning the flushed offset has stopped
            // advancing.
            for (int i = 0; i < RETRY_TIMES_OVER && !result; i++) {
                result = mappedFileManager.flush(0);
                log.info(this.getServiceName() + " service shutdown, retry " + (i + 1) + " times " + (result ? "OK" : "Not OK"));
            }

            log.info(this.getServiceName() + " service end");
        }

        @Override
        public String getServiceName() {
            return FlushRealTimeService.class.getSimpleName();
        }

        @Override
        public long getJointime() {
            // Returns 300,000 ms, five minutes, to ServiceThread.
            return 1000 * 60 * 5;
        }
    }

    class CleanCommitLogService {
        /**
         * Catching Throwable matters because an exception escaping a fixed-rate task would cancel
         * all of its later runs.
         */
        public void run() {
            try {
                deleteExpiredFiles();
            } catch (Throwable e) {
                log.warn(this.getServiceName() + " service has exception. ", e);
            }
        }
        
        private void deleteExpiredFiles() {
            long fileReservedTime = mappedFileConfig.getFileReservedTime();
            boolean isTimeToDelete = isTimeToDelete();
            if (isTimeToDelete) {
                // Converts hours to milliseconds; for example, 72 becomes 259,200,000.
                fileReservedTime *= 60 * 60 * 1000;
                int deleteCount = mappedFileManager.deleteExpiredFileByTime(fileReservedTime);
                if (deleteCount > 0) {
                    log.warn(this.getServiceName() + " delete file count = " + deleteCount);
                }
            }
        }

        public String getServiceName() {
            return CleanCommitLogService.class.getSimpleName();
        }

        private boolean isTimeToDelete() {
            String when = mappedFileConfig.getDeleteWhen();
            // Whether the deleteWhen value matches the current time is decided entirely by
            // UtilAll.isItTimeToDo.
            if (UtilAll.isItTimeToDo(when)) {
                log.info("it's time to reclaim disk space, " + when);
                return true;
            }
            return false;
        }
    }
}
