/*
 * Reads commits of a GitLab project: either one commit by its id, or the list for a project,
 * optionally narrowed to a ref. Before any request, info checks the id locally with isCommit. If
 * the id is not a lowercase hex string of 8 to 40 characters, it returns null without a request.
 * Each request is a local API class whose SUCCEEDED handler passes the parsed value through
 * unchanged, which result or listResult then unwraps with first.
 */
package com.obranex.lib.smith.gitlab.api;

import com.obranex.lib.smith.gitlab.GitlabClient;
import com.obranex.lib.smith.gitlab.dto.CommitInfo;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestParam;
import com.obranex.lib.smith.net.annotations.ResponseHandle;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Commits extends GitlabClient {
    /**
     * Lowercase hex digits only, filled once by the static block below; uppercase letters are not
     * in the set.
     */
    private static final Set<Character> COMMIT_CHARS = new HashSet<>();
    static {
        char[] chars = new char[] {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'
        };
        for (char c : chars) { COMMIT_CHARS.add(c); }
    }

    /**
     * Accepts 8 to 40 characters, all from COMMIT_CHARS: "1a2b3c4d" passes, "1A2B3C4D" fails on
     * case, and the empty string passes the loop but fails on length.
     */
    private static boolean isCommit(String src) {
        for (char c : src.toCharArray()) {
            if (!COMMIT_CHARS.contains(c)) {
                return false;
            }
        }
        if (src.length() > 40 || src.length() < 8) {
            return false;
        }
        return true;
    }

    /**
     * 获取 Commit 详情信息
     * @param project pro
     * @param commitId commitID
     * @return CommitInfo
     */
    public CommitInfo info(int project, String commitId) {
        // A null result here means the id failed the local format check and no request was sent.
        if (!isCommit(commitId)) {
            return null;
        }

        @RequestMethod(RequestMethod.Type.GET)
        class API extends Base {
            @Override
            protected String urlPath() {
                return String.format("projects/%d/repository/commits/%s", project, commitId);
            }

            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            CommitInfo on(CommitInfo info) {
                return info;
            }
        }
        return new API().execute().result(CommitInfo.class).first();
    }

    /**
     * 列出项目仓库的Commits
     */
    public List<CommitInfo> listRepoCommits(int projectId, String ref_name) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends Base {
            @RequestParam("ref_name")
            public String ref = ref_name;

            @Override
            protected String urlPath() {
                return String.format("projects/%d/repository/commits", projectId);
            }

            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            List<CommitInfo> on(List<CommitInfo> list) {
                return list;
            }
        }
        return new API().execute().listResult(CommitInfo.class).first();
    }

    public List<CommitInfo> listRepoCommits(int projectId) {
        // Delegates with a null ref_name, so the ref field of the request is null.
        return listRepoCommits(projectId, null);
    }
}
