package com.obranex.lib.smith.log.utils;

/**
 * Start of the next period of a date pattern, e.g. the next midnight for "yyyy-MM-dd" (logback's
 * calendar).
 */
public class RollingCalendar extends ch.qos.logback.core.rolling.helper.RollingCalendar {

    public RollingCalendar(String datePattern) {
        super(datePattern);
    }
}
