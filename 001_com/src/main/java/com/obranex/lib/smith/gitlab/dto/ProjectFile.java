/*
 * Project key for one file at a ref; its extension is "ref|path", so ProjectFile(7, "main", "a/b")
 * prints as "7:main|a/b".
 */
package com.obranex.lib.smith.gitlab.dto;

public class ProjectFile extends ProjectRef {
    public final String path;

    public ProjectFile(int project, String ref, String path) {
        super(project, ref);
        this.path = path;
    }

    @Override
    protected String getExt() {
        return String.format("%s|%s", super.getExt(), path);
    }
}
