/*
 * Pipeline record nested in GitlabJob, with ids, ref, sha, status and timestamps kept as strings.
 */
package com.obranex.lib.smith.gitlab.dto;

public class Pipeline {
    public long id;
    public long iid;
    public int projectId;
    public String ref ;
    public String sha ;
    public String status;
    public String webUrl;
    public String createdAt;
    public String updatedAt;
}
