/*
 * One CI job, with timings, status and nested commit, pipeline and runner records.
 */
package com.obranex.lib.smith.gitlab.dto;

import java.util.List;

public class GitlabJob {
    public double duration;
    public double queuedDuration;
    public long id;
    public String ref;
    public String stage;
    public String name;
    public String status;
    public String failureReason;
    public String webUrl;
    public String startedAt;
    public String finishedAt;
    public String erasedAt;
    /**
     * Boxed Boolean, so an absent value stays null rather than false.
     */
    public Boolean tag;

    public CommitInfoForJob commit;
    public Pipeline pipeline;
    public RunnerData runner;
    public List<String> tagList;
}
