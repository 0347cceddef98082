/*
 * Starts, cancels, queries and lists GitLab pipelines of a project. One start overload posts a
 * caller-built JSON body as it is. The other builds a StartParam holding the ref and a list of
 * VariableItem entries, one per params entry, and posts that. The other methods declare a local
 * API class per request and return its Response raw. The exception is listByStatus, which gathers
 * every page through pages.
 */
package com.obranex.lib.smith.gitlab.api;

import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.gitlab.GitlabClient;
import com.obranex.lib.smith.gitlab.dto.Pipeline;
import com.obranex.lib.smith.net.Response;
import com.obranex.lib.smith.net.annotations.RequestBody;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class Pipelines extends GitlabClient {
    /**
     * start pipeline
     *
     * @param requestBody 请求体
     */
    public Response start(int project, JSONObject requestBody) {
        @RequestMethod(RequestMethod.Type.POST)
        class API extends BaseJson {
            @RequestBody
            public final Object body = requestBody;

            @Override
            protected String urlPath() {
                return String.format("projects/%d/pipeline", project);
            }
        }
        return new API().execute();
    }

    /**
     * start pipeline
     *
     * @param params 环境变量, 转为 variables = [{"key":"xxx","value":"xxx"}]
     * @param ref    分支
     * @return 流水线信息
     */
    public Response start(int project, JSONObject params, String ref) {

        @RequestMethod(RequestMethod.Type.POST)
        class API extends BaseJson {
            @RequestBody
            public final StartParam body = new StartParam(Pipelines.this);


            @Override
            protected String urlPath() {
                return String.format("projects/%d/pipeline", project);
            }
        }

        API api    = new API();
        api.body.ref = ref;
        // Set even when params is null, so the body then carries an empty variables list.
        api.body.variables = new ArrayList<>();
        if (params != null) {
            for (Map.Entry<String, Object> item : params.entrySet()) {
                VariableItem i = new VariableItem(this);
                i.key = item.getKey();
                // Each value is turned into text with toString: params {"ENV":"prod","N":3} gives
                // variables [{key ENV, value "prod"}, {key N, value "3"}].
                i.value = item.getValue().toString();
                api.body.variables.add(i);
            }
        }
        return api.execute();
    }

    public Response cancel(int projectId, long pipelineId) {
        @RequestMethod(RequestMethod.Type.POST)
        class API extends Base {
            @Override
            protected String urlPath() {
                return String.format("projects/%d/pipelines/%d/cancel", projectId, pipelineId);
            }
        }
        return new API().execute();
    }

    public Response query(int projectId, long pipelineId) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends Base {
            @Override
            protected String urlPath() {
                return String.format("projects/%d/pipelines/%d", projectId, pipelineId);
            }
        }
        return new API().execute();
    }

    /**
     * Status
     *
     * @param pipelineStatus 状态
     * @return 流水线列表
     */
    public List<Pipeline> listByStatus(int projectId, String pipelineStatus) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends BasePaged {
            @RequestParam
            public final String status = pipelineStatus;

            @Override
            protected String urlPath() {
                return String.format("projects/%d/pipelines", projectId);
            }
        }
        return pages(new API(), Pipeline.class);
    }

    public void test() {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends BasePaged {
            @RequestParam
            public final String status = "running";

            @Override
            protected String urlPath() {
                return String.format("projects/%d/pipelines", 1280);
            }
        }

        // Logs the body of one running-status pipelines request against a fixed project id;
        // nothing is returned.
        log.info(new API().execute().body().toString());
    }


}
