/*
 * Lists three queue item states, created, consumed and fatal, each with a lower-case string value.
 */
package com.obranex.lib.smith.repo.asset.e;

public enum QueueStatus {

    CREATED("created"),
    CONSUMED("consumed"),
    FATAL("fatal"),

    ;

    public final String value;

    QueueStatus(String value) {
        this.value = value;
    }
}
