/*
 * Logback appender filter keyed on a developer marker file under the working directory's resources
 * folder: while the marker exists, every event is denied.
 */
package com.obranex.launcher.filter;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.Filter;
import ch.qos.logback.core.spi.FilterReply;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class UserFilter extends Filter<ILoggingEvent> {

    private static final String DEVELOPER = ".metaapp.developer";

    private static final String RESOURCES = "resources";

    private static boolean IS_DEVELOPER;

    static {
        // Read once at class load, so later changes to the marker are not seen.
        try {
            File file = FileUtils.getFile(System.getProperty("user.dir"), RESOURCES, DEVELOPER);
            IS_DEVELOPER = file.exists();
        } catch (Exception e) {
            IS_DEVELOPER = false;
        }
    }

    @Override
    public FilterReply decide(ILoggingEvent event) {
        if (IS_DEVELOPER) {
            return FilterReply.DENY;
        }
        // ACCEPT ends the appender's filter chain, so filters listed after this one are skipped.
        return FilterReply.ACCEPT;
    }

}
