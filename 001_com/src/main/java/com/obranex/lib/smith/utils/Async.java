/*
 * Offers shared static thread pools and two helpers built on them: schedule runs a callback
 * repeatedly on SCHEDULER, and visit spreads a collection over a pool and blocks until every
 * element has been handled. All four pools get their threads from AsyncFactory, so each thread is
 * non-daemon, normal priority and named after its pool.
 */
package com.obranex.lib.smith.utils;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Async {
  private static final Logger log = LoggerFactory.getLogger("async");

  /**
   * Names threads "<name>-<n>", with n counting from 1 per factory, e.g. "ASYNC-1", "ASYNC-2".
   */
  private static class AsyncFactory implements ThreadFactory {
    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;

    AsyncFactory(String name) {
      SecurityManager s = System.getSecurityManager();
      group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
      namePrefix = String.format("%s", name);
    }

    public Thread newThread(Runnable r) {
      Thread t = new Thread(group, r,
          String.format("%s-%s", namePrefix, threadNumber.getAndIncrement()));
      // A new thread inherits daemon status and priority from the thread creating it, so both are
      // reset to keep pool threads uniform.
      if (t.isDaemon()) {
        t.setDaemon(false);
      }
      if (t.getPriority() != Thread.NORM_PRIORITY) {
        t.setPriority(Thread.NORM_PRIORITY);
      }
      return t;
    }
  }

  public static final ExecutorService INFINITE = Executors
      .newCachedThreadPool(new AsyncFactory("INFINITE"));

  public static final ExecutorService ASYNC = Executors
      .newFixedThreadPool(64, new AsyncFactory("ASYNC"));

  public static final ExecutorService LARGE = Executors
      .newFixedThreadPool(512, new AsyncFactory("LARGE ASYNC"));

  public static final ScheduledExecutorService SCHEDULER = Executors
      .newScheduledThreadPool(16, new AsyncFactory("SCHEDULER"));

  public static ScheduledFuture<?> schedule(long interval, TimeUnit unit, VarOp.CallE callback) {
    // scheduleWithFixedDelay stops all later runs once a task throws, so catching and logging here
    // keeps the schedule alive; the first run starts at once.
    return SCHEDULER.scheduleWithFixedDelay(() -> {
      try {
        callback.on();
      } catch (Throwable e) {
        log.error("async schedule", e);
      }
    }, 0, interval, unit);
  }

  public static <T> void visit(Collection<T> collection, VarOp.ApplyE<T> on) {
    visit(ASYNC, collection, on);
  }

  @SneakyThrows
  public static <T> void visit(ExecutorService async, Collection<T> collection, VarOp.ApplyE<T> on) {
    if (collection.isEmpty()) {
      return;
    }
    // Every task decrements count in its finally block, failed ones included, so it reaches zero
    // only when all are done, and that last task wakes the caller.
    AtomicLong count = new AtomicLong(collection.size());
    for (T t : collection) {
      async.execute(() -> {
        try {
          on.on(t);
        } catch (Throwable e) {
          log.error("async visit", e);
          // This throw happens on the worker thread, so visit still returns normally and the
          // failure appears only in the log.
          throw new RuntimeException(e);
        } finally {
          if (count.decrementAndGet() == 0) {
            // wake up caller
            synchronized (count) {
              count.notify();
            }
          }
        }
      });
    }
    synchronized (count) {
      // Rechecking count under the lock covers tasks that all finish before wait is reached, as
      // well as spurious wakeups.
      while (count.get() > 0) {
        count.wait();
      }
    }
  }
}
