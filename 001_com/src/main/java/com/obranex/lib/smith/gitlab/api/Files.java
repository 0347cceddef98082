/*
 * Reads repository content of a GitLab project: the raw bytes of one file at a ref, and the tree
 * listing either at the ref or under a given path. bytes decodes the Base64 content field of the
 * file response inside its SUCCEEDED handler, and result(byte[].class).first() unwraps that array.
 * Both tree overloads gather every page through the inherited pages helper.
 */
package com.obranex.lib.smith.gitlab.api;

import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.gitlab.GitlabClient;
import com.obranex.lib.smith.gitlab.dto.TreeItem;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestParam;
import com.obranex.lib.smith.net.annotations.ResponseHandle;

import java.util.Base64;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class Files extends GitlabClient {
    private static final byte[] EMPTY = {};

    public byte[] bytes(int project, String branch, String path) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends Base {
            @RequestParam
            public final String ref = branch;


            @Override
            protected String urlPath() {
                // The file path passes through encode before going into the URL, because a path
                // like src/App.java contains slashes.
                return String.format("projects/%d/repository/files/%s", project, encode(path));
            }

            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            byte[] suc(JSONObject body) {
                // Base64 decode throws IllegalArgumentException when content is not valid Base64.
                return Base64.getDecoder().decode(body.getString("content"));
            }
        }
        return new API().execute().result(byte[].class).first();
    }

    /**
     * 概述：返回项目的树信息
     *
     * @param projectId Project ID
     * @param ref_name 分支
     * @return 树信息
     */
    public List<TreeItem> tree(int projectId, String ref_name) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends BasePaged {
            @RequestParam()
            public final String ref = ref_name;

            @Override
            protected String urlPath() {
                return String.format("projects/%d/repository/tree", projectId);
            }
        }
        // Same request as the three-argument overload but without a path parameter.
        return pages(new API(), TreeItem.class);
    }

    public List<TreeItem> tree(int projectId, String refName, String pathName) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends BasePaged {
            @RequestParam()
            public final String ref = refName;
            @RequestParam
            public final String path = pathName;

            @Override
            protected String urlPath() {
                return String.format("projects/%d/repository/tree", projectId);
            }
        }
        return pages(new API(), TreeItem.class);
    }
}
