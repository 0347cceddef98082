/*
 * Whether a path is active or deleted, each paired with a lower-case string value.
 */
package com.obranex.lib.smith.repo.asset.e;

public enum PathStatus {

    ACTIVE("active"),
    DELETED("deleted"),

    ;

    public final String value;

    PathStatus(String value) {
        this.value = value;
    }

}
