/*
 * Offers named date-time patterns, each constant owning one SimpleDateFormat built once with the
 * JVM's default locale and time zone. SimpleDateFormat is not thread-safe, so formatting and
 * parsing are synchronized on the constant, and now goes through the same lock. parse raises
 * ParseException for text that does not fit the pattern, thrown without a throws clause through
 * @SneakyThrows.
 */
package com.obranex.lib.smith.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum TimeFmt {
    DATE_TIME("yyyy-MM-dd HH:mm:ss"),
    DATE_TIME_ALIGN("yy-MM-dd HH:mm:ss"),
    DATE_TIME_MS("yyyy-MM-dd HH:mm:ss.SSS"),
    DATE("yyyy-MM-dd"),
    DATE_ALIGN("yy-MM-dd"),
    YEAR("yyyy"),
    MONTH("MM"),
    DAY("dd"),
    HOUR("HH"),
    MINUTE("mm"),
    HOUR_MINUTE("HH:mm"),
    SECOND("ss"),
    MINUTE_SECOND("mm:ss"),
    MS("SSS"),
    SECOND_MS("ss.SSS"),
    TIME("HH:mm:ss"),
    TIME_MS("HH:mm:ss.SSS");

    private static final Logger log = LoggerFactory.getLogger(TimeFmt.class);

    public final String format;
    private final SimpleDateFormat sdf;

    TimeFmt(String fmt) {
        this.format = fmt;
        this.sdf = new SimpleDateFormat(fmt);
    }

    public String now() {
        return fmt(System.currentTimeMillis());
    }

    public synchronized String fmt(long timeMs) {
        return sdf.format(timeMs);
    }

    public synchronized String fmt(Date date) {
        return sdf.format(date);
    }

    @SneakyThrows
    public synchronized Date parse(String str) {
        return sdf.parse(str);
    }
}
