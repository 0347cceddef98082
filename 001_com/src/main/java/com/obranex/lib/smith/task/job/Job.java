/*
 * Node of the job dependency graph, with traversal and dependency lists inherited through
 * TaskNodeFilter. Its state is one JobData record plus three name-keyed param registries (in,
 * list, out) that JobFactory fills by reflection at build time. deserialize loads a record and
 * serialize returns data.copy(); the check methods confirm that every input has a value or an
 * upstream ParamOut, and getChildRelationship and getParamsDependencyRoadmap read those resolver
 * links.
 */
package com.obranex.lib.smith.task.job;

import com.alibaba.fastjson.JSON;
import com.obranex.lib.smith.task.TaskNodeFilter;
import com.obranex.lib.smith.task.job.d.JobConfigData;
import com.obranex.lib.smith.task.job.d.JobData;
import com.obranex.lib.smith.task.job.d.JobExtraData;
import com.obranex.lib.smith.task.job.e.TimeOutAction;
import com.obranex.lib.smith.task.job.i.IOnJobCreate;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job 的 debug 接口用于显示一些调试信息
 */
@SuppressWarnings({"rawtypes"})
public class Job extends TaskNodeFilter<Job> {
    private static final Logger log = LoggerFactory.getLogger("Job");

    static {
        // Runs once when the class is initialized; a mismatch only prints a warning to stderr.
        checkVersion();
    }

    // 检查 FastJson 版本是否与 lib-smith 一致
    @SneakyThrows
    private static void checkVersion(){
        // Reflective read of the static JSON.VERSION field; SneakyThrows rethrows a lookup failure
        // unchecked, which here would fail class initialization.
        Field versionField = JSON.class.getDeclaredField("VERSION");
        String loadedVersion = (String) versionField.get(null);
        String expectedVersion = "2.0.46";
        // Exact string match, so any other version, newer ones included, prints the warning.
        if(!expectedVersion.equals(loadedVersion)) {
            System.err.printf("请保持 FastJson 与 lib-smith 版本一致或高于 %s, 否则可能出现序列化错误, 如果版本高于 %s 请忽略%n", expectedVersion, expectedVersion);
        }
    }

    private final JobData data = new JobData();
    private JobExtraData jobExtraData;

    public Job() {
        // Chosen by runtime class; subclass constructors run afterwards and may overwrite it, as
        // GitlabJob does.
        data.jobType = this instanceof GraphCreatorJob ? "creator" : "normal";
    }

    public void beforeRun() {
    }

    public void afterRun() {
    }

    // Empty by default; JobProxy.showResolver calls it before logging the job's params.
    public void debug() {
    }

    ////////////////////////////////////////////////////
    // 基础属性
    ////////////////////////////////////////////////////
    public int retryLimit = 3;
    // Defaults for a job built without config; JobFactory.create(cls, config) overwrites
    // retryLimit, timeOutAction and timeOutRetryLimit.
    public TimeOutAction timeOutAction = TimeOutAction.Retry;
    public int timeOutRetryLimit = 3;

    public JobData data() {
        return data;
    }


    ////////////////////////////////////////////////////
    // 参数读写管理
    ////////////////////////////////////////////////////
    final JobParams<ParamIn<?>> in = new JobParams<>();
    // Name-keyed registries, package-private so JobFactory and JobProxy reach them; JobFactory
    // puts each param in under its field name at creation.
    final JobParams<ParamInList<?>> list = new JobParams<>();
    final JobParams<ParamOut<?>> out = new JobParams<>();

    ////////////////////////////////////////////////////
    // 序列化反序列化
    ////////////////////////////////////////////////////
    public void checkCreateValid() {
        // These checks are Java asserts, so without -ea the whole method does nothing.
        assert data.jobType != null : "job type should not null";
        assert !("creator".equals(data.jobType)) || data.resTagsConfigs.isEmpty() : "creator should not set any res tag";
        // Every input, including each entry of every list, needs either a resolver or a non-null
        // value.
        for (ParamIn<?> in : this.in.map.values()) {
            ParamOut<?> resolver = in.getResolver();
            assert resolver != null || in.get() != null : String.format("[%s](%s) not resolve yet", getClass(), in.getMetaDesc());
        }
        for (ParamInList<?> list : this.list.map.values()) {
            for (ParamIn<?> in : list.raw()) {
                ParamOut<?> resolver = in.getResolver();
                assert resolver != null || in.get() != null : String.format("[%s](%s) not resolve yet", getClass(), in.getMetaDesc());
            }
        }
    }

    // 不可能为 null
    public void deserialize(JobData data) {
        assert data != null;
        // Lists are relinked only after the record is set; keep set before relinkData.
        this.data.set(data);
        for (ParamInList<?> paramInList : list.map.values()) {
            paramInList.relinkData();
        }
    }

    // Resolver is checked first, so an input linked to an upstream output counts as resolved even
    // before that output has a value.
    private boolean isResolved(ParamIn<?> in) {
        ParamOut<?> resolver = in.getResolver();
        if (resolver != null) {
            return true;
        }
        return in.get() != null;
    }

    // Walks every job visitor() reaches from this one. Each job's unresolved inputs are logged as
    // one entry and the buffer cleared; an empty list only warns. Returns true only if no job had
    // an unresolved input.
    public boolean isAllParamsResolved() {
        boolean hasError = false;
        StringBuilder error = new StringBuilder(256);
        for (Job job : visitor()) {
            String jobInfo = String.format("(%s)", job.data.type);
            for (ParamIn<?> param : job.in.map.values()) {
                if (!isResolved(param)) {
                    error.append(String.format("\n%s param `%s` has not resolved yet", jobInfo, param.getMetaDesc()));
                }
            }
            for (ParamInList<?> list : job.list.map.values()) {
                for (ParamIn<?> param : list.raw()) {
                    if (!isResolved(param)) {
                        error.append(String.format("\n%s param `%s[%s]` has not resolved yet", jobInfo, list.getMetaDesc(), param.meta.name));
                    }
                }
                if (list.isEmpty()) {
                    log.warn("\n{} param `{}` has zero size", jobInfo, list.getMetaDesc());
                }
            }
            if (error.length() > 0) {
                hasError = true;
                log.error("{}", error);
                error.setLength(0);
            }
        }
        return !hasError;
    }

    public JobData serialize() {
        return data.copy();
    }

    //////////////////////////////////////////
    // 其它公用方法
    //////////////////////////////////////////
    public Set<String> getDependencyIdSet() {
        // LinkedHashSet keeps dependency order and drops a repeated id.
        Set<String> result = new LinkedHashSet<>();
        for (Job job : getDependencies()) {
            result.add(job.data.id);
        }
        return result;
    }

    // A non-dependency gives NONE. Scalar inputs are searched before lists, so a child feeding
    // both is REQUIRED; a dependency feeding no input throws.
    public JobRelationship getChildRelationship(Job child) {
        boolean isChild = false;
        for (Job job : dependencies()) {
            if (job == child) {
                isChild = true;
                break;
            }
        }
        if (!isChild) {
            return JobRelationship.NONE;
        }
        for (ParamIn<?> p : in.map.values()) {
            if (p.getResolver() != null && p.getResolver().parent == child) {
                return JobRelationship.REQUIRED;
            }
        }
        for (ParamInList<?> inList : list.map.values()) {
            for (ParamIn<?> p : inList.list) {
                if (p.getResolver() != null && p.getResolver().parent == child) {
                    return JobRelationship.OPTIONAL;
                }
            }
        }
        throw new RuntimeException("get child relationship failed");
    }

    // One roadmap per input that has a resolver; inputs with only a direct value are skipped. Two
    // inputs with the same getKey value keep the later one, and the HashMap has no order.
    public Map<String, ParamRoadmap> getParamsDependencyRoadmap() {
        Map<String, ParamRoadmap> result = new HashMap<>();
        for (ParamIn<?> param : in.map.values()) {
            ParamOut<?> resolver = param.getResolver();
            if (resolver == null) {
                continue;
            }
            ParamRoadmap roadmap = new ParamRoadmap(param, resolver);
            result.put(roadmap.getKey(), roadmap);
        }
        for (ParamInList<?> list : this.list.map.values()) {
            for (ParamIn<?> param : list.list) {
                ParamOut<?> resolver = param.getResolver();
                if (resolver == null) {
                    continue;
                }
                ParamRoadmap roadmap = new ParamRoadmap(list, param, resolver);
                result.put(roadmap.getKey(), roadmap);
            }
        }
        return result;
    }

    ////////////////////////////////////////////////////
    // 任务工厂
    ////////////////////////////////////////////////////
    public static <T extends Job> T create(Class<T> cls) {
        // All create overloads delegate to JobFactory; create(cls) needs a @JobConfig on the
        // class.
        return JobFactory.create(cls);
    }

    public static <T extends Job> T create(Class<T> cls, JobConfigData config) {
        return JobFactory.create(cls, config);
    }

    public static Job create(JobData data) {
        return JobFactory.create(data);
    }

    public static <T extends Job> T create(Class<T> cls, JobData data) {
        return JobFactory.create(cls, data);
    }

    // Callbacks run for every job built by class, after its params and tag configs are set; a
    // HashSet, so adding the same instance twice keeps one and run order is unspecified.
    public static synchronized void addOnCreate(IOnJobCreate on) {
        JobFactory.ON_JOB_CREATE.add(on);
    }

    ////////////////////////////////////////////////////
    public JobExtraData getJobExtraData() {
        return jobExtraData;
    }

    // Held outside data, so serialize and deserialize do not carry it.
    public void setJobExtraData(JobExtraData jobExtraData) {
        this.jobExtraData = jobExtraData;
    }
    ////////////////////////////////////////////////////
}
