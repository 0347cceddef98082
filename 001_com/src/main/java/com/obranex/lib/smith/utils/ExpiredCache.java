/*
 * Caches values per key, loaded by a caller-supplied getter, and refreshes each key by the age of
 * its last load. A value younger than triggerTime is returned as is, one younger than expiredTime
 * is returned while a background task reloads it, and an older one is reloaded before returning.
 * Cleanup runs at most once per cleanInterval and drops keys whose last load is older than
 * expiredTime. Loads and cleanup synchronize on the cache instance, and when a key still has no
 * value, the default getter supplies it.
 */
package com.obranex.lib.smith.utils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class ExpiredCache<RESULT, KEY> {
    public interface IValueGetter<RESULT, KEY> {
        RESULT get(KEY key);
    }

    /**
     * Wraps a keyed cache that uses one fixed key, so it holds a single value.
     */
    public static class NoKey<RESULT> {
        public interface IValueGetter<RESULT> {
            RESULT get();
        }

        public static class Builder<RESULT> {
            private final ExpiredCache.Builder<RESULT, String> builder;

            public Builder() {
                this.builder = new ExpiredCache.Builder<>();
            }

            public NoKey.Builder<RESULT> setTriggerTime(long triggerTime, TimeUnit unit) {
                builder.setTriggerTime(triggerTime, unit);
                return this;
            }

            public NoKey.Builder<RESULT> setExpiredTime(long expiredTime, TimeUnit unit) {
                builder.setExpiredTime(expiredTime, unit);
                return this;
            }

            public NoKey.Builder<RESULT> setCleanInterval(long cleanInterval, TimeUnit unit) {
                builder.setCleanInterval(cleanInterval, unit);
                return this;
            }

            public NoKey.Builder<RESULT> setDefaultValueGetter(IValueGetter<RESULT> defaultValueGetter) {
                // The key argument is ignored.
                builder.setDefaultValueGetter(key -> defaultValueGetter.get());
                return this;
            }

            public NoKey.Builder<RESULT> setCacheValueGetter(IValueGetter<RESULT> cacheValueGetter) {
                builder.setCacheValueGetter(key -> cacheValueGetter.get());
                return this;
            }

            public NoKey<RESULT> build() {
                return new NoKey<>(builder.build());
            }
        }

        private final ExpiredCache<RESULT, String> cache;

        NoKey(ExpiredCache<RESULT, String> cache) {
            this.cache = cache;
        }

        public void forceRefresh() {
            cache.forceRefresh("");
        }

        public RESULT get(long currentTime) {
            return cache.get("", currentTime);
        }

        public RESULT get() {
            return cache.get("");
        }
    }

    public static class Builder<RESULT, KEY> {
        /**
         * All three durations are stored in milliseconds; build rejects negative values, and an
         * unset one stays 0.
         */
        private long triggerTime;
        private long expiredTime;
        private long cleanInterval;

        private IValueGetter<RESULT, KEY> defaultValueGetter;
        private IValueGetter<RESULT, KEY> cacheValueGetter;

        public Builder() {

        }

        public Builder<RESULT, KEY> setTriggerTime(long triggerTime, TimeUnit unit) {
            this.triggerTime = unit.toMillis(triggerTime);
            return this;
        }

        public Builder<RESULT, KEY> setExpiredTime(long expiredTime, TimeUnit unit) {
            this.expiredTime = unit.toMillis(expiredTime);
            return this;
        }

        public Builder<RESULT, KEY> setCleanInterval(long cleanInterval, TimeUnit unit) {
            this.cleanInterval = unit.toMillis(cleanInterval);
            return this;
        }

        public Builder<RESULT, KEY> setDefaultValueGetter(IValueGetter<RESULT, KEY> defaultValueGetter) {
            this.defaultValueGetter = defaultValueGetter;
            return this;
        }

        public Builder<RESULT, KEY> setCacheValueGetter(IValueGetter<RESULT, KEY> cacheValueGetter) {
            this.cacheValueGetter = cacheValueGetter;
            return this;
        }

        /**
         * Both getters are required; a null getter fails here and not on first use.
         */
        public ExpiredCache<RESULT, KEY> build() {
            if (defaultValueGetter == null) {
                throw new RuntimeException("default value getter not set yet");
            }

            if (cacheValueGetter == null) {
                throw new RuntimeException("cache value getter not set yet");
            }

            if (triggerTime < 0) {
                throw new RuntimeException("invalid trigger time");
            }

            if (expiredTime < 0) {
                throw new RuntimeException("invalid expired time");
            }

            if (cleanInterval < 0) {
                throw new RuntimeException("invalid clean interval");
            }

            return new ExpiredCache<>(
                    triggerTime,
                    expiredTime,
                    cleanInterval,
                    defaultValueGetter,
                    cacheValueGetter
            );
        }
    }

    private final long triggerTime;
    private final long expiredTime;
    private final long cleanInterval;

    private final IValueGetter<RESULT, KEY> defaultValueGetter;
    private final IValueGetter<RESULT, KEY> cacheValueGetter;

    /**
     * Holds only non-null loaded values.
     */
    private final ConcurrentHashMap<KEY, RESULT> cache = new ConcurrentHashMap<>();
    /**
     * Records when each key was last loaded, not when it was last read; refresh timing and cleanup
     * both read it.
     */
    private final ConcurrentHashMap<KEY, Long>   lastGetTime = new ConcurrentHashMap<>();

    /**
     * Volatile so that the unlocked first check in autoClean0 sees the latest cleanup time.
     */
    private volatile long lastCleanTime = System.currentTimeMillis();

    private long getLastTime(KEY key) {
        Long time = lastGetTime.get(key);
        if (time == null) {
            // Returning 0 for an unknown key makes its age huge, so get0 takes the synchronous
            // reload path.
            return 0;
        }
        return time;
    }

    public ExpiredCache(long triggerTime, long expiredTime, long cleanInterval,
                 IValueGetter<RESULT, KEY> defaultValueGetter, IValueGetter<RESULT, KEY> cacheValueGetter) {
        this.triggerTime = triggerTime;
        this.expiredTime = expiredTime;
        this.cleanInterval = cleanInterval;
        this.defaultValueGetter = defaultValueGetter;
        this.cacheValueGetter = cacheValueGetter;
    }

    /**
     * When the getter returns null, the old value is kept, but the load time is still updated, so
     * the next reload waits another triggerTime.
     */
    private void forceRefresh0(KEY key) {
        RESULT result = cacheValueGetter.get(key);
        if (result != null) {
            cache.put(key, result);
        }
        lastGetTime.put(key, System.currentTimeMillis());
    }

    public void forceRefresh(KEY key) {
        synchronized (this) {
            forceRefresh0(key);
        }
    }

    private void refresh0(final KEY key, final long currentTime) {
        synchronized (this) {
            // The age is rechecked under the lock, so several queued refreshes of the same key
            // load only once.
            if (currentTime - getLastTime(key) > triggerTime) {
                forceRefresh0(key);
            }
        }
    }

    private void refresh0(final KEY key) {
        refresh0(key, System.currentTimeMillis());
    }

    private void autoClean0(final long currentTime) {
        // Double-checked: a cheap test outside the lock, then a retest inside it so that only one
        // thread cleans.
        if ((currentTime - lastCleanTime) > cleanInterval) {
            synchronized (this) {
                if ((currentTime - lastCleanTime) > cleanInterval) {
                    Iterator<Map.Entry<KEY, Long>> getTimeIterator = lastGetTime.entrySet().iterator();
                    while (getTimeIterator.hasNext()) {
                        long v = getTimeIterator.next().getValue();
                        if (currentTime - v > expiredTime) {
                            getTimeIterator.remove();
                        }
                    }

                    // This second pass drops values whose timestamps the first pass removed. With
                    // expiredTime 5000, a key last loaded 6000 ms ago loses both its entries.
                    Iterator<Map.Entry<KEY, RESULT>> cacheIterator = cache.entrySet().iterator();
                    while (cacheIterator.hasNext()) {
                        KEY k = cacheIterator.next().getKey();
                        if (lastGetTime.containsKey(k)) {
                            continue;
                        }
                        cacheIterator.remove();
                    }
                }
                lastCleanTime = currentTime;
            }
        }
    }

    private void autoClean0() {
        autoClean0(System.currentTimeMillis());
    }

    /**
     * Example with triggerTime 1000 and expiredTime 5000: an age of 500 returns the cached value,
     * 3000 returns the stale value and reloads in the background, and 6000 reloads before
     * returning.
     */
    private RESULT get0(final KEY key, final long currentTime) {
        long dt = currentTime - getLastTime(key);
        if (dt < triggerTime) {
            return cache.get(key);
        }
        if (dt < expiredTime) {
            Async.ASYNC.execute(() -> {
                autoClean0();
                refresh0(key, currentTime);
            });
            return cache.get(key);
        }
        // Cleanup runs in the background while the reload blocks the caller.
        Async.ASYNC.execute(this::autoClean0);
        refresh0(key, currentTime);
        return cache.get(key);
    }

    private RESULT get0(final KEY key) {
        return get0(key, System.currentTimeMillis());
    }

    /**
     * A missing value is loaded once under the lock, double-checked. get0 then applies the age
     * rules; right after that first load the age is near zero. The default getter covers a value
     * that is still null.
     */
    public RESULT get(final KEY key, final long currentTime) {
        RESULT result = cache.get(key);
        if (result == null) {
            synchronized (this) {
                result = cache.get(key);
                if (result == null) {
                    forceRefresh0(key);
                }
            }
        }
        result = get0(key, currentTime);
        if (result != null) {
            return result;
        }
        return defaultValueGetter.get(key);
    }

    /**
     * True only after a non-null load that cleanup has not yet removed.
     */
    public boolean exists(KEY key) {
        return cache.containsKey(key);
    }

    public RESULT get(final KEY key) {
        return get(key, System.currentTimeMillis());
    }
}
