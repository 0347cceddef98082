/*
 * Changes a logger's level at runtime when it is backed by Logback, reporting success on standard
 * output, or for other SLF4J implementations a failure line on standard error, without throwing.
 */
package com.obranex.lib.smith.utils;

import ch.qos.logback.classic.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogLevel {

    private static final Logger log = LoggerFactory.getLogger(LogLevel.class);

    public static void set(Logger logger, Level level) {
        // Hex of the logger's hash code tags each message.
        String index = Integer.toHexString(logger.hashCode());
        if (logger instanceof ch.qos.logback.classic.Logger) {
            ch.qos.logback.classic.Logger l = (ch.qos.logback.classic.Logger) logger;
            l.setLevel(level);
            System.out.printf("<%s> %s set log level to %s%n", index, logger.getName(), level);
        } else {
            System.err.printf("<%s> %s set log level to %s failed%n", index, logger.getName(), level);
        }
    }
}
