/*
 * Runner record with boxed fields, so values missing from a response stay null instead of 0 or
 * false.
 */
package com.obranex.lib.smith.gitlab.dto;

public class RunnerData {
    public Integer id;
    public String description;
    public String runnerType;
    public String name ;
    public Boolean active;
    public Boolean paused;
    public Boolean isShared;
    public Boolean online;
    public String status;
    public String ipAddress;
}
