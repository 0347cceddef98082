/*
 * Hands out one random UUID per process, created lazily on the first call.
 */
package com.obranex.launcher.util;

import com.aliyun.oss.common.utils.StringUtils;

import java.util.UUID;

public final class SessionIdUtil {

    private static String SERVER_SESSION_ID = "";

    /**
     * Synchronized so concurrent first callers share a single generated id rather than each making
     * one.
     */
    synchronized public static String serverSessionId() {
        if (StringUtils.isNullOrEmpty(SERVER_SESSION_ID)) {
            SERVER_SESSION_ID = UUID.randomUUID().toString();
        }
        return SERVER_SESSION_ID;
    }

    private SessionIdUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
