package com.obranex.lib.smith.gitlab.dto;

/*
    {
        "id": 4,
        "description": null,
        "name": "Diaspora Client",
        "name_with_namespace": "Diaspora / Diaspora Client",
        "path": "diaspora-client",
        "path_with_namespace": "diaspora/diaspora-client",
        "created_at": "2013-09-30T13:46:02Z",
        "default_branch": "master",
        "tag_list": [
            "example",
            "disapora client"
        ],
        "ssh_url_to_repo": "git@gitlab.example.com:diaspora/diaspora-client.git",
        "http_url_to_repo": "http://example.com/diaspora/diaspora-client.git",
        "web_url": "http://example.com/diaspora/diaspora-client",
        "readme_url": "http://example.com/diaspora/diaspora-client/blob/master/README.md",
        "avatar_url": "http://example.com/uploads/project/avatar/4/uploads/avatar.png",
        "star_count": 0,
        "forks_count": 0,
        "last_activity_at": "2013-09-30T13:46:02Z",
        "namespace": {
            "created_at": "2013-09-30T13:46:02Z",
            "description": "",
            "id": 3,
            "name": "Diaspora",
            "owner_id": 1,
            "path": "diaspora",
            "updated_at": "2013-09-30T13:46:02Z"
        },
        "_links": {
            "self": "http://example.com/api/v4/projects",
            "issues": "http://example.com/api/v4/projects/1/issues",
            "merge_requests": "http://example.com/api/v4/projects/1/merge_requests",
            "repo_branches": "http://example.com/api/v4/projects/1/repository_branches",
            "labels": "http://example.com/api/v4/projects/1/labels",
            "events": "http://example.com/api/v4/projects/1/events",
            "members": "http://example.com/api/v4/projects/1/members"
        },
        "archived": false,
        "visibility": "internal",
        "resolve_outdated_diff_discussions": false,
        "container_registry_enabled": true,
        "issues_enabled": true,
        "merge_requests_enabled": true,
        "wiki_enabled": true,
        "jobs_enabled": true,
        "snippets_enabled": false,
        "shared_runners_enabled": true,
        "lfs_enabled": true,
        "creator_id": 1,
        "import_status": "none",
        "import_error": null,
        "open_issues_count": 2,
        "runners_token": "<RUNNERS_TOKEN>",
        "public_jobs": true,
        "ci_config_path": "debian/danger",
        "shared_with_groups": [
            {
                "group_id": 4,
                "group_name": "Twitter",
                "group_access_level": 30
            },
            {
                "group_id": 4,
                "group_name": "Gitlab Org",
                "group_access_level": 10
            }
        ],
        "only_allow_merge_if_pipeline_succeeds": false,
        "request_access_enabled": true,
        "only_allow_merge_if_all_discussions_are_resolved": false,
        "printing_merge_request_link_enabled": true,
        "merge_method": "merge",
        "auto_cancel_pending_pipelines": "enabled",
        "auto_devops_enabled": false,
        "auto_devops_deploy_strategy": "continuous",
        "approvals_before_merge": 0,
        "mirror": false,
        "external_authorization_classification_label": null,
        "marked_for_deletion_at": "2020-04-03",
        "marked_for_deletion_on": "2020-04-03",
        "requirements_enabled": false,
        "security_and_compliance_enabled": false,
        "compliance_frameworks": [],
        "statistics": {
            "commit_count": 37,
            "storage_size": 1038090,
            "repository_size": 1038090,
            "wiki_size": 0,
            "lfs_objects_size": 0,
            "job_artifacts_size": 0,
            "packages_size": 0,
            "snippets_size": 0
        },
        "_links": {
            "self": "http://example.com/api/v4/projects",
            "issues": "http://example.com/api/v4/projects/1/issues",
            "merge_requests": "http://example.com/api/v4/projects/1/merge_requests",
            "repo_branches": "http://example.com/api/v4/projects/1/repository_branches",
            "labels": "http://example.com/api/v4/projects/1/labels",
            "events": "http://example.com/api/v4/projects/1/events",
            "members": "http://example.com/api/v4/projects/1/members",
            "cluster_agents": "http://example.com/api/v4/projects/1/cluster_agents"
        }
    }
 */
public class ProjectInfo {
    /**
     * Only these fields of the sample response above are mapped; the rest are ignored.
     */
    public int id;
    public String name;
    public String path;
    public String visibility;
    public String httpUrlToRepo;
    public String sshUrlToRepo;
    public String webUrl;
    public String defaultBranch;

    /**
     * Filled only when the project was requested with statistics.
     */
    public Statistics statistics;

    public static class Statistics {
        public int     commitCount     ;
        public long    storageSize     ;
        public long    repositorySize  ;
        public int     branchCount     ;
        public int     tagCount        ;
    }

    /**
     * Equality and hash use only id.
     */
    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ProjectInfo) {
            return this.id == ((ProjectInfo) other).id;
        }
        return false;
    }
}
