/*
 * Plain commit record; hyperlink renders it as a Markdown link.
 */
package com.obranex.lib.smith.gitlab.dto;

public class CommitInfo {
    public String id             ;
    public String title          ;
    public String message        ;
    public String authorName     ;
    public String authorEmail    ;
    public String authoredDate   ;
    public String createdAt      ;
    public String[] parentIds    ;
    public String webUrl         ;

    public CommitInfo() {}

    @SuppressWarnings("SameParameterValue")
    public String hyperlink(String name) {
        return String.format("[%s](%s)", name, webUrl);
    }
}
