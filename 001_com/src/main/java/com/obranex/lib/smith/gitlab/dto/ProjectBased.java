/*
 * Key made of a project id plus the extension a subclass returns from getExt(); equals, hashCode
 * and toString all derive from these two values.
 */
package com.obranex.lib.smith.gitlab.dto;

import java.util.Objects;

public abstract class ProjectBased<T> {
    public final int     project;

    public ProjectBased(int project) {
        this.project = project;
    }

    @Override
    public int hashCode() {
        // Hashes "project:ext", so project 7 with ext "main" hashes "7:main".
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof ProjectBased)) return false;
        ProjectBased<?> other = ((ProjectBased<?>) obj);
        if (project != other.project) return false;
        return Objects.equals(getExt(), other.getExt());
    }

    protected abstract T getExt();

    @Override
    public String toString() {
        return String.format("%d:%s", project, getExt());
    }
}
