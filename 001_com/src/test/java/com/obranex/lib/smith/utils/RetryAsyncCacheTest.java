/*
 * Exercises Retry, which re-runs a call only on the exception types it was given, and Async.visit,
 * which returns after every item is handled. It also covers Async.schedule, whose repeats survive
 * a throwing task, LazyInit, which builds its value once, and ExpiredCache. ExpiredCache reloads
 * in the background after the trigger age, loads before answering after the expired age, and falls
 * back to a default getter.
 */
package com.obranex.lib.smith.utils;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RetryAsyncCacheTest {
    @Test
    void retryOnlyHandledErrorsUpToTheLimit() {
        Retry retry = new Retry(new long[]{0}, true, IOException.class);
        AtomicInteger calls = new AtomicInteger();
        // Calls 1 and 2 throw IOException and are retried; call 3 returns "ok".
        assertEquals("ok", retry.get(3, () -> {
            if (calls.incrementAndGet() < 3) throw new IOException("again");
            return "ok";
        }));
        assertEquals(3, calls.get());

        calls.set(0);
        // The limit 2 counts retries after the first attempt, so an always-failing call runs 1 + 2
        // = 3 times before the IOException escapes.
        assertThrows(IOException.class, () -> retry.call(2, () -> {
            calls.incrementAndGet();
            throw new IOException("always");
        }));
        assertEquals(3, calls.get());

        calls.set(0);
        // IllegalStateException is not among the handled types, so it escapes on the first call
        // with no retry.
        assertThrows(IllegalStateException.class, () -> retry.call(5, () -> {
            calls.incrementAndGet();
            throw new IllegalStateException("not handled");
        }));
        assertEquals(1, calls.get());
    }

    @Test
    void asyncVisitWaitsAndScheduleRepeats() throws Exception {
        AtomicInteger sum = new AtomicInteger();
        Async.visit(Arrays.asList(1, 2, 3, 4, 5), i -> {
            Thread.sleep(20);
            sum.addAndGet(i);
        });
        // 15 = 1 + 2 + 3 + 4 + 5, read right after visit returns, so all five items finished
        // before it did.
        assertEquals(15, sum.get());

        // Reaching 3 counts while every run throws shows that one failing run does not stop the
        // schedule.
        CountDownLatch runs = new CountDownLatch(3);
        ScheduledFuture<?> f = Async.schedule(10, TimeUnit.MILLISECONDS, () -> {
            runs.countDown();
            throw new IllegalStateException("later runs still happen");
        });
        assertTrue(runs.await(5, TimeUnit.SECONDS));
        f.cancel(false);

        AtomicInteger made = new AtomicInteger();
        LazyInit<String> lazy = new LazyInit<>(() -> "v" + made.incrementAndGet());
        assertEquals("v1", lazy.get());
        // The supplier ran once; the second get returns the cached "v1" rather than "v2".
        assertEquals("v1", lazy.get());
    }

    @Test
    void expiredCacheRefreshesByAge() throws Exception {
        AtomicInteger loads = new AtomicInteger();
        ExpiredCache<String, String> cache = new ExpiredCache.Builder<String, String>()
                .setTriggerTime(1, TimeUnit.SECONDS)
                .setExpiredTime(1, TimeUnit.HOURS)
                .setCleanInterval(1, TimeUnit.HOURS)
                .setDefaultValueGetter(k -> "default")
                .setCacheValueGetter(k -> k.equals("none") ? null : k + loads.incrementAndGet())
                .build();
        // The get(key, time) overload lets the test move the clock without waiting.
        long now = System.currentTimeMillis();
        assertEquals("a1", cache.get("a", now));
        // 500 ms is under the 1 s trigger time, so the cached a1 is returned with no reload.
        assertEquals("a1", cache.get("a", now + 500));
        // stale but not expired: answered at once (a1, or a2 if the background load was quicker)
        String read = cache.get("a", now + 5_000);
        // Polls up to 250 × 20 ms = 5 s for the background reload to land.
        for (int i = 0; i < 250 && !read.equals("a2"); i++) {
            Thread.sleep(20);
            read = cache.get("a");
        }
        assertEquals("a2", read);
        // expired: loaded before returning
        assertEquals("a3", cache.get("a", System.currentTimeMillis() + 2 * 3_600_000L));
        // The loader returns null for "none", so the default getter answers and nothing is stored.
        assertEquals("default", cache.get("none"));
        assertFalse(cache.exists("none"));
    }
}
