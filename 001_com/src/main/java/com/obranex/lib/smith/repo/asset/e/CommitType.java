/*
 * Lists the three kinds of commit, each paired with a lower-case string value.
 */
package com.obranex.lib.smith.repo.asset.e;

public enum CommitType {
    COMMIT("commit"),
    DELETE("delete"),
    REACTIVATE("reactivate"),
    ;

    public final String value;

    CommitType(String value) {
        this.value = value;
    }
}
