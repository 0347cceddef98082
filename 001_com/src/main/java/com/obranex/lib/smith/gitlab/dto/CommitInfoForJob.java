/*
 * Commit fields attached to a job, with shortId but no parent ids or web URL, unlike CommitInfo.
 */
package com.obranex.lib.smith.gitlab.dto;

public class CommitInfoForJob {
    public String id           ;
    public String shortId      ;
    public String title        ;
    public String authorName   ;
    public String authorEmail  ;
    public String createdAt    ;
    public String message      ;
}
