/*
 * Name, type and id of a task; tag joins them as type, id, name, e.g. "[gitlab][42][build]".
 */
package com.obranex.lib.smith.task.api;

public interface ITaskProperties {
    String getName();
    String getType();
    String onlyId();
    default String tag(){
        return String.format("[%s][%s][%s]", getType(), onlyId(), getName());
    }
}
