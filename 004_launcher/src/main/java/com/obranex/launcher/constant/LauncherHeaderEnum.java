/*
 * Lists the request-header keys the launcher may carry, each with a log prefix template, and
 * offers lookup by header name and formatting of a header value into its prefix.
 */
package com.obranex.launcher.constant;

import java.util.stream.Stream;

/**
 * launcher 请求头可能携带的数据.
 */
public enum LauncherHeaderEnum {

    CLIENT_SESSION_ID("client-session", "client-session [%s] | "),

    SEVER_SESSION_ID("server-session", "server-session [%s] | "),

    REQUEST_TRACE("trace", "trace [%s] | "),

    VERSION("version", "version [%s] | "),


    ;

    private final String name;

    private final String format;

    /**
     * Matches the header name exactly and case-sensitively; an unknown or null input returns null.
     */
    public static LauncherHeaderEnum parse(final String str) {
        return Stream.of(values()).filter(e -> e.name.equals(str)).findAny().orElse(null);
    }

    /**
     * For example, REQUEST_TRACE.format("abc") gives "trace [abc] | ".
     */
    public String format(String value) {
        return String.format(format, value);
    }

    LauncherHeaderEnum(String name, String format) {
        this.name = name;
        this.format = format;
    }

    public String getName() {
        return name;
    }

    public String getFormat() {
        return format;
    }
}
