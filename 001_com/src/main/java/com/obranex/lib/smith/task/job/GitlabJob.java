/*
 * Job annotated with type "gitlab", declaring project id, params and ref inputs plus pipeline id,
 * web URL and result outputs, which JobFactory turns into registered params.
 */
package com.obranex.lib.smith.task.job;

import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.task.job.a.JobConfig;

@JobConfig(type = "gitlab")
public class GitlabJob extends Job {
    public ParamIn<Integer> projectId;
    public ParamIn<JSONObject> params;
    public ParamIn<String> ref;
    public ParamOut<Integer> pipelineId;
    public ParamOut<String> webUrl;
    public ParamOut<JSONObject> results;
    public GitlabJob(){
        // Runs after Job's constructor, replacing the "normal" jobType it set.
        data().jobType = "gitlab";
    }
}
