/*
 * Immutable triple of git location, name and project id, all fixed by the constructor.
 */
package com.obranex.lib.smith.gitlab.dto;

public class PluginInfo {
    public final String git ;
    public final String name;
    public final  int   project;

    @SuppressWarnings({"unused"})
    public PluginInfo(String git, String name, int project) {
        this.git = git;
        this.name = name;
        this.project = project;
    }
}
