/*
 * Holds the string names of the caches, most tagged with their lifetime in the comment above them,
 * plus one for developer info; the class only exposes constants and cannot be instantiated.
 */
package com.obranex.launcher.constant;

/**
 * CacheNameConstant.
 */
public final class CacheNameConstant {

    /** default cache */
    public static final String CACHE_DEFAULT = "CACHE_DEFAULT";

    /**
     * 5 seconds cache
     */
    public static final String CACHE_5SECS = "CACHE_5SECS";

    /**
     * 10 seconds cache
     */
    public static final String CACHE_10SECS = "CACHE_10SECS";

    /**
     * 30 seconds cache
     */
    public static final String CACHE_30SECS = "CACHE_30SECS";

    /**
     * 3 minutes cache
     */
    public static final String CACHE_3_MINUTENESS = "CACHE_3_MINS";

    /**
     * 客户端开发者信息
     */
    public static final String DEVELOPER_INFO = "DEVELOPER_INFO";

    /**
     * Throwing here also blocks creation through reflection, not only from outside code.
     */
    private CacheNameConstant() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
