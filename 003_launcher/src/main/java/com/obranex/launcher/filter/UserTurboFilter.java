/*
 * Global logback turbo filter using the same developer-marker check as UserFilter: when the marker
 * exists, every logging call is discarded before any event is built.
 */
package com.obranex.launcher.filter;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.turbo.TurboFilter;
import ch.qos.logback.core.spi.FilterReply;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.slf4j.Marker;

public class UserTurboFilter extends TurboFilter {

    private static final String DEVELOPER = ".metaapp.developer";

    private static final String RESOURCES = "resources";

    private static boolean IS_DEVELOPER;

    static {
        // Evaluated once when the class loads, so the marker's later appearance or removal is not
        // seen.
        try {
            File file = FileUtils.getFile(System.getProperty("user.dir"), RESOURCES, DEVELOPER);
            IS_DEVELOPER = file.exists();
        } catch (Exception e) {
            IS_DEVELOPER = false;
        }
    }

    @Override
    public FilterReply decide(final Marker marker, final Logger logger, final Level level, final String message,
                              final Object[] objects, final Throwable throwable) {
        if (IS_DEVELOPER) {
            return FilterReply.DENY;
        }
        // NEUTRAL keeps normal level and appender processing.
        return FilterReply.NEUTRAL;
    }
}
