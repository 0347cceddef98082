/*
 * Keeps one LoggerContext per domain string in a static concurrent map and creates it on first
 * request, so callers asking for the same domain get the cached context with its log buffer and
 * serial counter.
 */
package com.obranex.lib.smith.log.core;

import java.util.concurrent.ConcurrentHashMap;

import lombok.Data;

@Data
public class InnerSmithLoggerFactory {
    private static ConcurrentHashMap<String, LoggerContext> smithLoggerFactoryCache = new ConcurrentHashMap<>();

    public static LoggerContext getLoggerContext(String domain) {
        if (!smithLoggerFactoryCache.containsKey(domain)) {
            LoggerContext loggerContext = new LoggerContext(domain);
            smithLoggerFactoryCache.put(domain, loggerContext);
        }
        return smithLoggerFactoryCache.get(domain);
    }
}
