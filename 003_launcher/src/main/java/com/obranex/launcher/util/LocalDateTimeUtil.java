/*
 * Formats and parses local date-times with two fixed patterns: a minute-precision display form and
 * a second-precision log form. Epoch values are converted through the system default zone.
 */
package com.obranex.launcher.util;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public final class LocalDateTimeUtil {

    public static String DEFAULT_DATETIME_FORMAT = "yyyy/MM/dd HH:mm";

    public static String LOG_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Built once from the pattern strings at class init, so reassigning a pattern field later does
     * not change its formatter.
     */
    public static DateTimeFormatter DEFAULT_DATETIME_FORMATTER =
            DateTimeFormatter.ofPattern(DEFAULT_DATETIME_FORMAT);

    public static DateTimeFormatter LOG_DATETIME_FORMATTER =
            DateTimeFormatter.ofPattern(LOG_DATETIME_FORMAT);

    public static String now() {
        return LOG_DATETIME_FORMATTER.format(LocalDateTime.now());
    }

    /**
     * Seconds since the epoch, whatever the zone.
     */
    public static long nowTimestamp() {
        // Returns seconds, while the Long-taking methods below read milliseconds, so this value
        // must be multiplied by 1000 before passing it to them.
        return Instant.now().getEpochSecond();
    }

    public static String toString(LocalDateTime localDateTime) {
        return LOG_DATETIME_FORMATTER.format(localDateTime);
    }

    public static LocalDateTime from(String createTime) {
        // Input must match yyyy-MM-dd HH:mm:ss exactly, else DateTimeParseException is thrown.
        return LocalDateTime.parse(createTime, LOG_DATETIME_FORMATTER);
    }

    public static LocalDateTime from(Long timestamp) {
        // The argument is milliseconds: 1500 means 1.5 seconds after the epoch, shown in the
        // machine's zone; a null Long throws NullPointerException on unboxing.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneId.systemDefault());
    }

    public static String fromLocalDateTime(LocalDateTime localDateTime) {
        return DEFAULT_DATETIME_FORMATTER.format(localDateTime);
    }

    public static String logFormTimestamp(Long timestamp) {
        return LOG_DATETIME_FORMATTER.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneId.systemDefault()));
    }

    public static String fromLocalDateTime(LocalDateTime localDateTime,
                                           DateTimeFormatter customDateTimeFormatter) {
        return customDateTimeFormatter.format(localDateTime);
    }

    public static String formTimestamp(Long timestamp) {
        return fromLocalDateTime(LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneId.systemDefault()));
    }


    private LocalDateTimeUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
