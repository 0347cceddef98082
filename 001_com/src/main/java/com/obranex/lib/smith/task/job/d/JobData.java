/*
 * Holds one job's mutable state: id, lifecycle state, type, JSON objects for inputs, outputs, list
 * values and fields, and the resource tag configs the job claims through StatusTags. set replaces
 * the content with a deep copy of another instance. copy and toString go through fastjson
 * serialization. safeSetState only lets the state move to a higher level.
 */
package com.obranex.lib.smith.task.job.d;

import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.task.job.ctx.StatusTags;
import com.obranex.lib.smith.task.job.e.JobState;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobData {
    private static final Logger log = LoggerFactory.getLogger("JobData");

    //快照数据
    public static class Wrap {
        public JobData data;
        public String lockIndex;
        public Integer remainRetryTime;
        public Integer remainTimeOutRetryTime;
    }

    public String id = "0";
    public JobState state = JobState.Created;
    public String type;
    public final JSONObject in = new JSONObject();
    public final JSONObject out = new JSONObject();
    public final JSONObject list = new JSONObject();
    public final JSONObject fields = new JSONObject();
    public String message;
    public String tag;
    public String jobType;

    public List<String> getResTags() {
        List<String> tags = new LinkedList<>();
        for (StatusTags.Config config : resTagsConfigs) {
            tags.add(config.tag);
        }
        return tags;
    }

    public boolean isExclusive = false; //排他

    //只能单调递增
    public synchronized boolean safeSetState(JobState state) {
        if (state.level > this.state.level) {
            this.state = state;
            return true;
        }
        return false;
    }

    //资源标签配置
    public final List<StatusTags.Config> resTagsConfigs = new LinkedList<>();

    /**
     * Deep copy via a JSON round trip; only what fastjson serializes survives it.
     */
    public JobData copy() {
        return JSONObject.parseObject(JSONObject.toJSONString(this), JobData.class);
    }


    public static boolean IS_DEBUG = false;

    /**
     * Copies other first, so the two instances share no mutable objects afterwards. type is taken
     * only while this instance has none, and a mismatch is only logged. state is assigned
     * directly, bypassing safeSetState. message and tag are left unchanged.
     */
    public void set(JobData other) {
        assert (other != null);
        other = other.copy();
        if (this.type == null) {
            this.type = other.type; //第一次赋值
        }
        if (this.type != null && !this.type.equals(other.type)) {
            if (IS_DEBUG) {
                log.warn("job type {} other.type {}", this.type, other.type);
            } else {
                log.debug("job type {} other.type {}", this.type, other.type);
            }
        }
        this.id = other.id;
        this.state = other.state;
        this.jobType = other.jobType;

        this.in.clear();
        this.in.putAll(other.in);

        this.out.clear();
        this.out.putAll(other.out);

        this.list.clear();
        this.list.putAll(other.list);

        this.fields.clear();
        this.fields.putAll(other.fields);

        this.resTagsConfigs.clear();
        this.resTagsConfigs.addAll(other.resTagsConfigs);

        this.isExclusive = other.isExclusive;
    }

    @Override
    public String toString() {
        return JSONObject.toJSONString(this);
    }
}
