/*
 * Names time units per display style and converts between milliseconds and text with them. parse
 * reads one amount with one unit label, matched case-insensitively, into milliseconds; from
 * renders a duration as up to three adjacent units starting at the largest nonzero one, skipping
 * zero parts. Both count a month as 30 days and a year as 360 days.
 */
package com.obranex.lib.smith.utils;

import com.obranex.lib.smith.easy.EasyString;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.util.Locale.ROOT;

public enum TimeView {

    SIMPLE          ("ms",          "s",            "m",            "h",            "d",            "mon",          "y"),
    FULL            ("millisecond", "second",       "minute",       "hour",         "day",          "month",        "year"),
    EN            ("ms",          "sec",       "min",       "hour",         "day",          "mon",        "year"),
    CN            ("毫秒",          "秒",       "分",       "小时",         "天",          "月",        "年"),

    ;

    private static final Logger log = LoggerFactory.getLogger(TimeView.class);

    /**
     * Labels printed by from and, lower-cased, the only unit words parse accepts.
     */
    public final String ms;
    public final String sec;
    public final String min;
    public final String hour;
    public final String day;
    public final String month;
    public final String year;

    TimeView(String ms,
             String sec,
             String min,
             String hour,
             String day,
             String month,
             String year
    ) {

        this.ms = ms;
        this.sec = sec;
        this.min = min;
        this.hour = hour;
        this.day = day;
        this.month = month;
        this.year = year;
    }

    /**
     * Text between digit runs, trimmed, is collected as units and the digit runs as numbers, both
     * in sets, and the unit may sit on either side of the number. With EN, "15 min" gives 15 ×
     * 60,000 = 900,000; "1h30m" has two units and throws; a single unknown unit is logged and
     * gives -1.
     */
    public long parse(String time) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(time);
        Set<String> units = new HashSet<>();
        Set<String> numbers = new HashSet<>();
        int lastMatchEnd = 0;
        while (matcher.find()) {
            String u = time.substring(lastMatchEnd, matcher.start()).trim();
            if (EasyString.notEmpty(u)) units.add(u);
            numbers.add(matcher.group());
            lastMatchEnd = matcher.end();
        }

        if (lastMatchEnd < time.length()) {
            units.add(time.substring(lastMatchEnd).trim());
        }

        if (units.size() == 1 && numbers.size() == 1) {
            String unit = units.iterator().next().toLowerCase(ROOT);
            String number = numbers.iterator().next();

            log.info("unit |{}|", unit);
            log.info("number |{}|", number);

            if (ms.toLowerCase(ROOT).equals(unit)) return Long.parseLong(number);
            if (sec.toLowerCase(ROOT).equals(unit)) return TimeUnit.SECONDS.toMillis(Long.parseLong(number));
            if (min.toLowerCase(ROOT).equals(unit)) return TimeUnit.MINUTES.toMillis(Long.parseLong(number));
            if (hour.toLowerCase(ROOT).equals(unit)) return TimeUnit.HOURS.toMillis(Long.parseLong(number));
            if (day.toLowerCase(ROOT).equals(unit)) return TimeUnit.DAYS.toMillis(Long.parseLong(number));
            // a month counts as 30 days and a year as 360 days, as in from(long)
            if (month.toLowerCase(ROOT).equals(unit)) return TimeUnit.DAYS.toMillis(Long.parseLong(number)) * 30;
            if (year.toLowerCase(ROOT).equals(unit)) return TimeUnit.DAYS.toMillis(Long.parseLong(number)) * 360;

            log.error("parse failed from `{}` for `{}`", time, name());
            return -1;
        }

        log.info("units {}", units);
        log.info("numbers {}", numbers);

        throw new RuntimeException("time error: " + time);
    }

    private static class Pair<K, V> {
        K k;
        V v;

        public Pair(K k, V v) {
            this.k = k;
            this.v = v;
        }
    }

    /**
     * Shorthand for a (count, label) pair handed to fmt.
     */
    private static class P extends Pair<Long, String> {
        public P(Long k, String v) {
            super(k, v);
        }

        public static P of (Long k, String v) {
            return new P(k, v);
        }
    }

    /**
     * Appends "count label" for each nonzero pair, joined by single spaces; when every count is
     * zero it returns zero with the last label, so 0 min and 0 sec give "0 sec" in EN.
     */
    private String fmt(P... pairs) {
        StringBuilder sb = new StringBuilder();
        for (Pair<Long, String> pair : pairs) {
            if (pair.k != 0) {
                sb.append(pair.k).append(' ').append(pair.v).append(' ');
            }
        }
        if (sb.length() > 0) sb.setLength(sb.length() - 1);

        if (sb.length() == 0) return "0 " + pairs[pairs.length - 1].v;

        return sb.toString();
    }

    /**
     * Divides down unit by unit and returns at the first level whose count fits, so only that unit
     * and the next two smaller ones are shown. With FULL, 3,725,000 ms is 3,725 s, then 62 min,
     * then 1 hour, giving "1 hour 2 minute 5 second"; below 1,000 the millisecond count is printed
     * as is.
     */
    public String from(long time) {
        long millis = time % 1000;
        if (time < 1000) return String.format("%d %s", millis, ms);

        time /= 1000;
        long second = time % 60;
        if (time < 60) return fmt(P.of(second, sec), P.of(millis, ms));

        time /= 60;
        long minute = time % 60;
        if (time < 60) return fmt(P.of(minute, min), P.of(second, sec));

        time /= 60;
        long h = time % 24;
        if (time < 24) return fmt(P.of(h, hour), P.of(minute, min), P.of(second, sec));

        time /= 24;
        long d = time % 30;
        if (time < 30) return fmt(P.of(d, day), P.of(h, hour), P.of(minute, min));

        time /= 30;
        long mon = time % 12;
        if (time < 12) return fmt(P.of(mon, month), P.of(d, day), P.of(h, hour));

        time /= 12;
        long y = time;
        return fmt(P.of(y, year), P.of(mon, month), P.of(d, day));
    }

    /**
     * TimeUnit.toMillis saturates at Long.MAX_VALUE or Long.MIN_VALUE instead of overflowing.
     */
    public String from(long time, TimeUnit unit) {
        return from(unit.toMillis(time));
    }
}
