/*
 * Creates, reads, deletes and merges GitLab merge requests of a project. Each method declares a
 * local API class with an HTTP verb annotation and a urlPath, and runs it once with execute. The
 * raw and single-MR methods return the Response unparsed, and create reduces rawCreate to whether
 * the status was 201. A merge request is addressed by the project id plus its iid.
 */
package com.obranex.lib.smith.gitlab.api;

import com.obranex.lib.smith.gitlab.GitlabClient;
import com.obranex.lib.smith.net.Response;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestParam;

public class MergeRequests extends GitlabClient {
    public Response rawCreate(int project, String srcBranch, String tarBranch, String title) {
        @RequestMethod(RequestMethod.Type.POST)
        class API extends BaseJson {
            @RequestParam("source_branch")
            public final String src;
            @RequestParam("target_branch")
            public final String tar;
            @RequestParam("title")
            public final String t;

            /**
             * The final fields are assigned in the constructor from the captured arguments, so
             * each request carries the source, target and title given to rawCreate.
             */
            API() {
                super();
                src = srcBranch;
                tar = tarBranch;
                t = title;
            }


            @Override
            protected String urlPath() {
                return String.format("projects/%d/merge_requests", project);
            }
        }

        return new API().execute();
    }

    public boolean create(int project, String srcBranch, String tarBranch, String title) {
        // Any status other than 201 yields false, and the response body is discarded.
        return rawCreate(project, srcBranch, tarBranch, title).code == 201;
    }

    public Response getSingleMR(int project_id,int merge_request_iid) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends Base {
            @Override
            protected String urlPath() {
                // The second number is the merge request's iid within the project, formatted after
                // the project id.
                return String.format("projects/%d/merge_requests/%d",project_id,merge_request_iid);
            }
        }

        return new API().execute();
    }

    public Response deleteSingleMR(int project,int mergeRequestIID) {
        @RequestMethod(RequestMethod.Type.DELETE)
        class API extends BaseJson{
            @Override
            protected String urlPath() {
                return String.format("projects/%d/merge_requests/%d",project,mergeRequestIID);
            }
        }
        return new API().execute();
    }

    public Response mergeSingleMR(int project,int mergeRequestIID) {
        @RequestMethod(RequestMethod.Type.PUT)
        class API extends BaseJson{
            @Override
            protected String urlPath() {
                // PUT to the merge path of one merge request; whatever the server answers is left
                // in the returned Response.
                return String.format("projects/%d/merge_requests/%d/merge",project,mergeRequestIID);
            }
        }
        return new API().execute();
    }
}
