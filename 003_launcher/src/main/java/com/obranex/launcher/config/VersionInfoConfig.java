/*
 * Holds fixed build identifiers, each written inside square brackets. message() joins business
 * tag, version, branch and commit, in that order, into one colon-separated line with the brackets
 * removed.
 */
package com.obranex.launcher.config;

import org.apache.commons.lang3.StringUtils;

/**
 * 启动器版本信息配置
 *
 */
public final class VersionInfoConfig {

    public static final String biz = "[GPark GameEditor]";

    public static final String version = "[v1.0.8]";

    public static final String branch = "[dev-241128]";

    public static final String commitId = "[1457a00]";

    public static String message() {
        return String.format(
                "%s:%s:%s:%s",
                removeBrackets(biz),
                removeBrackets(version),
                removeBrackets(branch),
                removeBrackets(commitId));
    }

    /**
     * Strips the surrounding square brackets.
     */
    private static String removeBrackets(String message) {
        // strip removes any run of '[' or ']' from both ends only, so "[[a]]" gives "a" while
        // inner brackets stay.
        return StringUtils.strip(message, "[]");
    }

    private VersionInfoConfig() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
