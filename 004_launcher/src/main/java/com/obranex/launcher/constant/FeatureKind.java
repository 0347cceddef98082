/*
 * Maps a resource name to the feature it belongs to by substring match on each constant's
 * lowercase keyword, falling back to UNKNOWN.
 */
package com.obranex.launcher.constant;

import com.aliyun.oss.common.utils.StringUtils;

/**
 * Feature Kind enum.
 */
public enum FeatureKind {

    /**
     * mobile
     */
    MOBILE("mobile"),

    /**
     * editor
     */
    EDITOR("editor"),

    /**
     * client
     */
    CLIENT("studio"),

    /**
     * unknown
     */
    UNKNOWN("unknown"),


    ;

    private final String name;

    /**
     * Null or empty gives UNKNOWN; otherwise the name is lowercased and checked in the order
     * mobile, editor, studio, so "Mobile_Editor.zip" returns MOBILE because the first match wins,
     * and CLIENT matches only on "studio".
     */
    public static FeatureKind fromResName(String resName) {
        if (StringUtils.isNullOrEmpty(resName)) {
            return UNKNOWN;
        }
        resName = resName.toLowerCase();
        if (resName.contains(MOBILE.name)) {
            return MOBILE;
        }

        if (resName.contains(EDITOR.name)) {
            return EDITOR;
        }

        if (resName.contains(CLIENT.name)) {
            return CLIENT;
        }
        return UNKNOWN;
    }

    FeatureKind(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
