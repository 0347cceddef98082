/*
 * Maps log level names to enum constants whose codes are 0 for ALL and then powers of two from 1
 * to 64; a name that is not found falls back to OFF.
 */
package com.obranex.lib.smith.log.enums;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

public enum LogLevelEnum {
    ALL(0,"ALL"),
    TRACE(1,"TRACE"),
    DEBUG(2,"DEBUG"),
    INFO(4,"INFO"),
    WARN(8,"WARN"),
    ERROR(16,"ERROR"),
    FATAL(32,"FATAL"),
    OFF(64,"OFF");

    /**
     * Keyed by msg, which equals each constant's name.
     */
    private static final Map<String, LogLevelEnum> level2CodeMap = Collections.unmodifiableMap(
            Arrays.stream(values()).collect(Collectors.toMap(e -> e.msg, v -> v)));

    private int code;
    private String msg;

    LogLevelEnum(final int newCode, final String newMsg) {
        code = newCode;
        msg = newMsg;
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Lookup is exact and case-sensitive, so "info" or "Info" returns OFF rather than INFO.
     */
    public static LogLevelEnum level2Code(String level) {
        if (!level2CodeMap.containsKey(level)) {
            return OFF;
        }
        return level2CodeMap.get(level);
    }
}
