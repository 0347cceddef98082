/*
 * Keeps this process running only while another process holds a lock file. monitorClientProcess,
 * when given any arguments, schedules a check every second that calls processIsAlive and exits the
 * JVM once the lock is free. processIsAlive reports alive when tryLock fails or overlaps a lock
 * already held in this JVM, and also on I/O errors, so such errors never trigger an exit.
 */
package com.obranex.launcher.service;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Monitor {

    private static final Logger log = LoggerFactory.getLogger(Monitor.class);

    public static final String os = System.getProperty("os.name").toLowerCase();

    /**
     * 监控前端进程是否存活
     */
    public static void monitorClientProcess(String[] args) {
        if (args.length == 0) {
            return;
        }

        ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();

        executorService.scheduleAtFixedRate(() -> {
            // Checks the fixed relative path "myapp.lock", resolved against the working directory,
            // not any argument value.
            if (!processIsAlive("myapp.lock")) {
                log.info("client process is not alive, exit");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An exception thrown from a fixed-rate task suppresses all later runs, so an
                    // interrupt here ends the monitoring without exiting.
                    throw new RuntimeException(e);
                }
                System.exit(0);
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    public static boolean processIsAlive(String lockFilePath) {
        File f = new File(lockFilePath);
        try {
            RandomAccessFile file = new RandomAccessFile(f, "rw");
            FileChannel fileChannel = file.getChannel();
            // A null lock means another process holds it, so the result is true; acquiring it
            // means no one else does, giving false and an exit.
            FileLock lock = fileChannel.tryLock();
            if (lock == null) {
                file.close();
            }
            return Optional.ofNullable(lock)
                    .map((l) -> Boolean.FALSE)
                    .orElseGet(() -> Boolean.TRUE);
        } catch (OverlappingFileLockException e) {
            // Thrown when this JVM already holds an overlapping lock on the file, which is
            // reported as alive.
            return Boolean.TRUE;
        } catch (IOException e) {
            log.error("Application get lock occur error: ", e);
            return Boolean.TRUE;
        }
    }
}
