/*
 * Logback appender filter that drops any event whose formatted message contains one of the listed
 * URL fragments.
 */
package com.obranex.launcher.filter;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

import java.util.Arrays;
import java.util.List;

public class UrlFilter extends Filter<ILoggingEvent> {

    private static final List<String> URLS = Arrays.asList(
            "resource/Shipping/ListVersions",
            "/post/eventTrac/message",
            "log_main",
            "unify-kv/api/v1/multi-Language/getLauncherLanguage");


    @Override
    public FilterReply decide(ILoggingEvent event) {
        String message = event.getFormattedMessage();
        // Uses a substring match, so "x/log_main/y" is dropped too; non-matching events get
        // NEUTRAL, leaving the decision to later filters.
        if (URLS.stream().anyMatch(message::contains)) {
            return FilterReply.DENY;
        }
        return FilterReply.NEUTRAL;
    }
}
