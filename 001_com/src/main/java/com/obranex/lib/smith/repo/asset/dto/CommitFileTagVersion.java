/*
 * One tag name with its version number, as listed for a committed file.
 */
package com.obranex.lib.smith.repo.asset.dto;

public class CommitFileTagVersion {
    public String tag;
    public int version;
}
