/*
 * Stores key-value entries under an eviction policy fixed at construction. LRU uses a Guava cache
 * bounded by maxSize and by access expiry, while LFU uses one concurrent map for values and
 * another for per-key hit counts. get, put and remove each branch on the policy and touch only
 * that policy's structures. For LFU, a single-thread scheduler trims the maps every minute and
 * after any put that pushes the map past maxSize; shutdown stops that thread.
 */
package top.dorlavel.wrench.limiter.memory;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class  ExpirableKeyStore<K, V> {
    Logger logger = LoggerFactory.getLogger(ExpirableKeyStore.class);
    private final EvictionPolicy evictionPolicy;
    private Cache<K, V> lruCache;
    private Map<K, V> lfuCache;
    private Map<K, AtomicInteger> frequencyMap;

    public enum EvictionPolicy { LRU, LFU }


    /**
     * Created for every instance whatever the policy; only the LFU path schedules or submits work
     * to it.
     */
    private final ScheduledExecutorService cleaner = Executors.newSingleThreadScheduledExecutor();

    private final int maxSize;

    // 初始化缓存策略 LRU和LFU的区别在于淘汰缓存的规律区别
    public ExpirableKeyStore(EvictionPolicy evictionPolicy, long expireAfterAccessMs, int maxSize) {
        this.evictionPolicy = evictionPolicy;
        this.maxSize = maxSize;
        if (evictionPolicy == EvictionPolicy.LRU) {
            // LRU缓存的淘汰规则：最近 expireAfterAccessMs 毫秒内没有被访问的键值对将被自动移除
            lruCache = CacheBuilder.newBuilder()
                    .maximumSize(maxSize)
                    .expireAfterAccess(expireAfterAccessMs, TimeUnit.MILLISECONDS)
                    .build();
        } else if (evictionPolicy == EvictionPolicy.LFU) {
            // LFU缓存的淘汰规定：当缓存中的元素数量超过 maxSize 时，根据键的访问频率进行淘汰。
            lfuCache = new ConcurrentHashMap<>();
            frequencyMap = new ConcurrentHashMap<>();
            // The first run comes after one minute, then one runs every minute; it removes nothing
            // while the map is within maxSize.
            cleaner.scheduleAtFixedRate(this::cleanLFUCache, 1, 1, TimeUnit.MINUTES);
        }
    }

    /**
     * 获取数据
     * @param key 键
     * @return 值
     */
    public V get(K key) {
        if (evictionPolicy == EvictionPolicy.LRU) {
            return lruCache.getIfPresent(key);
        } else {
            AtomicInteger freq = frequencyMap.get(key);
            // Only keys already registered by put are counted; reading an absent key changes no
            // count.
            if (freq != null) freq.incrementAndGet();
            return lfuCache.get(key);
        }
    }

    /**
     * 存储数据
     * @param key 键
     * @param value 值
     */
    public void put(K key, V value) {
        if (evictionPolicy == EvictionPolicy.LRU) {
            lruCache.put(key, value);
        } else {
            lfuCache.put(key, value);
            // putIfAbsent keeps the existing count when a key is overwritten, so putting a key
            // again does not reset its frequency.
            frequencyMap.putIfAbsent(key, new AtomicInteger(1));
            if (lfuCache.size() > maxSize) {
                // Trimming runs on the cleaner thread, so the map can briefly hold more than
                // maxSize entries.
                cleaner.submit(this::cleanLFUCache);
            }
        }
    }

    /**
     * 移除数据
     * @param key 键
     */
    public void remove(K key) {
        if (evictionPolicy == EvictionPolicy.LRU) {
            lruCache.invalidate(key);
        } else {
            lfuCache.remove(key);
            frequencyMap.remove(key);
        }
    }

    /**
     * 缓存数量超出最大缓存数量阈值时的LFU清理逻辑
     *
     * 按访问频率从低到高排序，清理数量为当前缓存总数除以10。
     * 例如，如果当前缓存数量为100个，那么清理10个频率最低的缓存对象。
     */
    private void cleanLFUCache() {
        try{
            int cacheSize = lfuCache.size();
            if (cacheSize <= maxSize) return;

            // Removes a tenth of the current size, rounded down: with maxSize 100 and 101 entries,
            // the 10 lowest-count keys go; below 10 entries the count is zero.
            int removeCount = cacheSize / 10;
            List<K> keysToRemove = frequencyMap.entrySet().stream()
                    .sorted((e1, e2) -> Integer.compare(e1.getValue().get(), e2.getValue().get()))
                    .limit(removeCount)
                    .map(Map.Entry::getKey)
                    .collect(Collectors.toList());

            for (K key : keysToRemove) {
                lfuCache.remove(key);
                frequencyMap.remove(key);
                logger.debug("limiter - LFU内存淘汰策略触发 - key -" +key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void shutdown() {
        cleaner.shutdown();
    }
}
