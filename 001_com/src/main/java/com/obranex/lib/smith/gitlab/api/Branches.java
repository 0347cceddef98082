/*
 * Wraps the GitLab branch endpoints of one project: reading one branch or all branches, protecting
 * and unprotecting a branch, and creating a branch from another ref. Each method declares a local
 * API class. The class's annotation picks the HTTP verb, and its urlPath builds the path from the
 * captured arguments. The method then runs it with execute, or with the inherited pages helper for
 * lists. The raw methods hand back the Response untouched, while info and protect turn it into a
 * BranchInfo or a true/false.
 */
package com.obranex.lib.smith.gitlab.api;

import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.gitlab.GitlabClient;
import com.obranex.lib.smith.gitlab.dto.BranchInfo;
import com.obranex.lib.smith.net.Response;
import com.obranex.lib.smith.net.annotations.RequestBody;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestParam;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class Branches extends GitlabClient {
    public BranchInfo info(int project, String branch) {
        // Goes through inf, so the branch name is passed through encode there.
        // body(BranchInfo.class) maps the response body, and toType then returns the object.
        Response.TBody<BranchInfo> body = inf(project, branch).body(BranchInfo.class);
        return body.toType();
    }

    public Response inf(int project, String branch) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends GitlabClient.Base {
            @Override
            protected String urlPath() {
                // The branch name passes through encode before it is placed in the path, since
                // names such as feature/x contain a slash.
                return String.format("projects/%d/repository/branches/%s", project, encode(branch));
            }
        }
        return new API().execute();
    }

    public List<BranchInfo> all(int project) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends GitlabClient.BasePaged {
            @Override
            protected String urlPath() {
                return String.format("projects/%d/repository/branches", project);
            }
        }
        // pages takes the paged request and the element type and returns the combined list of
        // BranchInfo.
        return pages(new API(), BranchInfo.class);
    }

    /**
     * 保护分支
     * @param project 项目
     * @param branch 分支
     * @return true | false
     */
    public boolean protect(int project, String branch) {
        // Only status 201 counts as success; any other code, including 200, yields false.
        return rawProtect(project, branch).code == 201;
    }

    /**
     * 保护分支
     * @param project 项目
     * @param branch 分支
     * @return 返回结果
     */
    public Response rawProtect(int project, String branch) {
        @RequestMethod(RequestMethod.Type.POST)
        class API extends Base {
            @RequestParam
            public final String name = branch;

            @Override
            protected String urlPath() {
                return String.format("projects/%d/protected_branches", project);
            }
        }

        return new API().execute();
    }

    /**
     * 保护分支
     * @param project 项目
     * @param data 数据
     * @return 返回结果
     */
    public Response rawProtect(int project, JSONObject data) {
        @RequestMethod(RequestMethod.Type.POST)
        class API extends BaseJson {
            @RequestBody
            public final JSONObject body = data;

            @Override
            protected String urlPath() {
                return String.format("projects/%d/protected_branches", project);
            }
        }

        return new API().execute();
    }

    public Response unprotect(int projectId, String name) {
        @RequestMethod(RequestMethod.Type.DELETE)
        class API extends Base {
            @Override
            protected String urlPath() {
                // Unlike rawProtect, which sends the name as a parameter, this puts the encoded
                // name in the path.
                return String.format("projects/%d/protected_branches/%s", projectId, encode(name));
            }
        }
        return new API().execute();
    }

    /**
     * 创建数据分支
     * @param from from 分支
     * @param to 目标分支
     * @return 返回结果
     */
    public Response fork(int project, String from, String to) {
        @RequestMethod(RequestMethod.Type.POST)
        class API extends Base {
            /**
             * The new branch name goes out as branch and the source as ref, so fork(7, "main",
             * "dev") asks for dev to be created from main in project 7.
             */
            @RequestParam
            public final String branch = to;
            @RequestParam
            public final String ref = from;

            @Override
            protected String urlPath() {
                return String.format("projects/%d/repository/branches", project);
            }
        }

        return new API().execute();
    }
}
