/*
 * Group record whose identity is its id alone.
 */
package com.obranex.lib.smith.gitlab.dto;

public class GroupInfo {
    public int    id;
    public String name;
    public String path;
    public String description;
    public int    parentId;

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof GroupInfo) {
            return this.id == ((GroupInfo) other).id;
        }
        return false;
    }
}
