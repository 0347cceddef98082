/*
 * Calls a supplier and, when it throws an error whose class is in handleList or a subclass of one,
 * pauses and calls it again up to a given number of retries. The pause before retry n is
 * waitList[n], with n clamped to the last index, and there is no pause for a null or empty list.
 * An unmatched error, an interrupted sleep or an exhausted count rethrows the last error, checked
 * or not, through @SneakyThrows.
 */
package com.obranex.lib.smith.utils;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({ "unused", "WeakerAccess" })
public class Retry {

    private static final Logger log = LoggerFactory.getLogger(Retry.class);

    public final long[] waitList;
    public final Class<?>[] handleList;
    public final boolean silence;

    private static int limit(int val, int max) {
        return Math.max(0, Math.min(val, max));
    }

    // With waitList {100, 500}, retries 0, 1 and 3 wait 100, 500 and 500 ms.
    private static long getWait(long[] wait, int time) {
        if (wait == null || wait.length == 0) return 0;
        return wait[limit(time, wait.length - 1)];
    }

    // Returns false only when the sleep is interrupted; unless silence is set, the warning with
    // its stack trace is logged even for a zero wait.
    private static boolean wait(long[] wait, boolean silence, int time, Throwable e) {
        long waitTime = getWait(wait, time);

        if (!silence) {
            String msg = String.format("execute error and will wait %s ms", waitTime);
            log.warn(msg, e);
        }

        if (waitTime <= 0) return true;

        try {
            Thread.sleep(waitTime);
            return true;
        } catch (InterruptedException ignore) {
            return false;
        }
    }

    public Retry(long[] waitList, Class<?>... handleList) {
        this.waitList = waitList;
        this.handleList = handleList;
        this.silence = false;
    }

    public Retry(long[] waitList, boolean silence, Class<?>... handleList) {
        this.waitList = waitList;
        this.handleList = handleList;
        this.silence = silence;
    }

    private boolean isHandle(Throwable e) {
        for (Class<?> aClass : handleList) {
            if (aClass.isAssignableFrom(e.getClass())) return true;
        }
        return false;
    }

    public interface IRunner {
        void run() throws Throwable;
    }

    public interface IGetter<T> {
        T get() throws Throwable;
    }

    // retryMaxTime counts retries after the first call: with 2, the calls go fail, wait
    // waitList[0], fail, wait waitList[1], fail, and the third error is thrown; zero or a negative
    // value gives a single call.
    @SneakyThrows
    public <T> T get(int retryMaxTime, IGetter<T> getter) {
        Throwable last;
        int count = 0;
        while (true) {

            try {
                return getter.get();
            } catch (Throwable e) {
                last = e;
            }

            if (count < retryMaxTime) {
                if (!isHandle(last)) throw last;
                if (!wait(waitList, silence, count, last)) throw last;
                if (count++ < retryMaxTime) continue;
            }

            throw last;
        }
    }

    public void call(int retryMaxTime, IRunner runner) {
        get(retryMaxTime, () -> {
            runner.run();
            return true;
        });
    }
}
