/*
 * Lists the runners of one group. The local API class builds the groups/{id}/runners path from the
 * group id and sends status under the name "status". pages() then turns the results into
 * RunnerData objects.
 */
package com.obranex.lib.smith.gitlab.api;

import com.obranex.lib.smith.gitlab.GitlabClient;
import com.obranex.lib.smith.gitlab.dto.RunnerData;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestParam;

import java.util.List;

public class Runners extends GitlabClient {

    public List<RunnerData> list(int group, String status) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends BasePaged {
            public int id = group;

            @RequestParam("status")
            public String s = status;

            @Override
            protected String urlPath() {
                return String.format("groups/%d/runners", id);
            }
        }

        return pages(new API(), RunnerData.class);
    }
}
