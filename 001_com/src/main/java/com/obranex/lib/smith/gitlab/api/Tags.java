/*
 * Handles tags of one project's repository: create posts a tag, get fetches one tag by name, and
 * all lists the tags. create and get each return the raw Response of a single execute() call. all
 * hands a paged request to pages() and returns TagInfo objects.
 */
package com.obranex.lib.smith.gitlab.api;

import com.obranex.lib.smith.gitlab.GitlabClient;
import com.obranex.lib.smith.gitlab.dto.TagInfo;
import com.obranex.lib.smith.net.Response;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestParam;

import java.util.Collection;

public class Tags extends GitlabClient {
    /**
     * Sends name and ref under the parameter names tag_name and ref. The Response comes back
     * unchecked, so callers must inspect its status to know whether the tag was made.
     */
    public Response create(int project, String name, String ref) {
        @RequestMethod(RequestMethod.Type.POST)
        class API extends Base {
            public final @RequestParam("tag_name") String tagName = name;
            public final @RequestParam("ref")      String refName = ref;

            @Override
            protected String urlPath() {
                return String.format("projects/%d/repository/tags", project);
            }
        }

        return new API().execute();
    }

    public Response get(int projectId, String tagName) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends Base {

            @Override
            protected String urlPath() {
                // Encoded like branch and file names, so names with slashes stay one path segment.
                return String.format("projects/%d/repository/tags/%s", projectId, encode(tagName));
            }
        }

        return new API().execute();
    }

    /**
     * Unlike get, this parses the results into TagInfo objects instead of returning a Response.
     */
    public Collection<TagInfo> all(int project) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends BasePaged {

            @Override
            protected String urlPath() {
                return String.format("projects/%d/repository/tags", project);
            }
        }

        return pages(new API(), TagInfo.class);
    }
}
