/*
 * One key-value pair in a pipeline start request's variables list.
 */
package com.obranex.lib.smith.gitlab.api;

class VariableItem {
    public String key;
    public String value;

    final Pipelines outer;

    VariableItem(Pipelines outer) {
        this.outer = outer;
    }
}
