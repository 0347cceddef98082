/*
 * Project key for one ref; ref is the extension, so equality and hashing follow it.
 */
package com.obranex.lib.smith.gitlab.dto;

public class ProjectRef extends ProjectBased<String> {
    public String ref;

    public ProjectRef(int project, String ref) {
        super(project);
        this.ref = ref;
    }

    @Override
    protected String getExt() {
        return ref;
    }
}
