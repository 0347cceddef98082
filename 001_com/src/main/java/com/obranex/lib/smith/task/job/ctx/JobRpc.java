/*
 * Carries the job service's remote calls over HTTP: creating a job graph, linking jobs, loading a
 * job with its dependencies and inputs, heartbeats, consuming work, querying data and changing
 * state. Each call declares a local request class that extends JsonBodyReq, adds an endpoint path
 * under BASE_PATH, a body or parameter, and a success handler that unwraps the RespEntity
 * envelope; the call then runs execute() and reads the handler's value from the Response. Most
 * public methods catch every Throwable, log it and return false, null or an empty collection,
 * while createRaw and graphJobs let failures propagate. Creation takes two requests in fixed
 * order, because links and parameter references can only be built once the first request has set
 * the server ids on each JobData.
 */
package com.obranex.lib.smith.task.job.ctx;

import com.obranex.lib.smith.easy.EasyString;
import com.obranex.lib.smith.net.Request;
import com.obranex.lib.smith.net.RequestInfo;
import com.obranex.lib.smith.net.Response;
import com.obranex.lib.smith.net.annotations.RequestBody;
import com.obranex.lib.smith.net.annotations.RequestDomain;
import com.obranex.lib.smith.net.annotations.RequestHeader;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestParam;
import com.obranex.lib.smith.net.annotations.RequestPath;
import com.obranex.lib.smith.net.annotations.RequestProtocol;
import com.obranex.lib.smith.net.annotations.ResponseHandle;
import com.obranex.lib.smith.task.job.Job;
import com.obranex.lib.smith.task.job.JobProxy;
import com.obranex.lib.smith.task.job.ParamRoadmap;
import com.obranex.lib.smith.task.job.cb.IJobCreator;
import com.obranex.lib.smith.task.job.d.JobConsumeConfig;
import com.obranex.lib.smith.task.job.d.JobData;
import com.obranex.lib.smith.task.job.e.TimeOutAction;
import com.obranex.lib.smith.task.job.exception.JobException;
import com.obranex.lib.smith.utils.a.RetryConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RetryConfig(count = 1,waitTime = 5000L)
public class JobRpc {
    private static final Logger log = LoggerFactory.getLogger("GraphRPCCenter");

    /**
     * Shared prefix of every endpoint path; each request class appends its own suffix, such as
     * "create" or "changeState".
     */
    private static final String BASE_PATH = "taskGraph/interior/job/";

    /**
     * Sent only by consume, in the consume body's machineName.
     */
    private final String machineName;
    private final RequestProtocol.Type protocol;
    private final String domain;

    /**
     * Response envelope for every call in this class; isJustReturn accepts only code 200, and data
     * is read only after that check passes.
     */
    public static class RespEntity <T>{
        public int code;
        public String message;
        public T data;
    }

    /**
     * Base of every request here: protocol and domain come from the enclosing JobRpc instance, so
     * all requests from one JobRpc go to the same host.
     */
    private class Req extends Request {

        @RequestProtocol
        protected final RequestProtocol.Type protocol() {
            return JobRpc.this.protocol;
        }

        @RequestDomain
        protected final String domain() {
            return JobRpc.this.domain;
        }

        /**
         * Returns true when the envelope code is anything other than 200 and logs the request
         * index with the code and message, so each handler can bail out before touching resp.data.
         */
        protected boolean isJustReturn(RespEntity<?> resp, RequestInfo info) {
            if (resp.code != 200) { //返回值错误，直接返回
                log.error("<{}> {} {}",
                        info.index, resp.code, resp.message);
                return true;
            }

            return false;
        }
    }

    /**
     * Every request class in this file extends this POST type, which also sends a JSON content
     * type header.
     */
    @RequestMethod(RequestMethod.Type.POST)
    private class JsonBodyReq extends Req {
        @RequestHeader("Content-Type")
        public String contentType = "application/json; charset=utf-8";

    }

    public JobRpc(RequestProtocol.Type protocol, String domain,
                  String machineName) {
        this.protocol = protocol;
        this.domain = domain;
        this.machineName = machineName;
    }

    /**
     * One entry in the create request; clientId is a key local to one create0 call, and the server
     * echoes it back so that the ids it assigns can be matched to the right JobData.
     */
    public static class JobCreateParam {
        public final JobData data;
        public final String tag;
        public final int clientId;
        public final int retryLimit;
        public final TimeOutAction timeOutAction;
        public final Integer timeOutRetryLimit;

        public JobCreateParam(JobData data, int id, int retryLimit,
                              TimeOutAction timeOutAction, Integer timeOutRetryLimit) {
            this.data = data;
            // tag is copied once from data when this is built, so a later change to data.tag does
            // not reach this field.
            this.tag = data.tag;
            this.clientId = id;
            this.retryLimit = retryLimit;
            this.timeOutAction = timeOutAction;
            this.timeOutRetryLimit = timeOutRetryLimit;
        }
    }

    /**
     * clientId matches the key sent in JobCreateParam, and id is the server id that create0 writes
     * back into JobData.id as a string.
     */
    public static class JobCreateResult {
        public long id;
        public int clientId;
    }

    public static class JobUpdateError {
        int errorCode;
        long errorId;
    }

    /**
     * success holds the ids whose state change was applied, and update0 maps them back to the
     * JobData it sent; failure entries are only logged.
     */
    public static class JobUpdateResult {
        public List<Long> success;
        public List<JobUpdateError> failure;
    }

    /**
     * jobId is the job that depends on depId: create0 fills depId from the job's dependency set,
     * and creatorLink0 puts the creator in jobId and the resolver in depId.
     */
    public static class JobLink {
        public long jobId;
        public long depId;
    }

    /**
     * Describes one input of jobId whose value comes from a field of resolverJobId; create0 builds
     * these from ParamRoadmap and queryJob0 turns them back into ParamRoadmap.
     */
    public static class ParamRef {
        public long jobId;
        public String fieldType;
        public String fieldName;
        public int fieldIndex;
        public long resolverJobId;
        public String resolverJobFieldName;
    }

    public static class JobCreateLinkParam {
        public List<JobLink> link = new LinkedList<>();
        public List<ParamRef> param = new LinkedList<>();
    }

    public static class JobConsumeParam {
        public Set<JobConsumeConfig> configs;
        public Set<String> tags;
        public Set<String> resTags;
        public String machineName;
    }

    public static class JobChangeStateParam {
        public long id;
        public JobData data;
        public String newState;
        public String lockIndex;

        public JobChangeStateParam(JobData.Wrap wrap) {
            this.data = wrap.data;
            // Long.parseLong throws if the id is null or not numeric, so only jobs that already
            // hold a server id can be passed here; an exception is caught by update, which then
            // returns an empty set.
            this.id = Long.parseLong(wrap.data.id);
            // The state is sent by its enum constant name, so data.state must be non-null.
            this.newState = data.state.name();
            this.lockIndex = wrap.lockIndex;
        }
    }

    /**
     * Body element of a heartbeat: a job id with the lock index the caller holds for it.
     */
    public static class JobAccess {
        public long id;
        public String lockIndex;
    }

    /**
     * Swallows any failure from either request and reports it only as false.
     */
    public boolean create(Job job) {
        try {
            return create0(job);
        } catch (Throwable e) {
            log.error("", e);
            return false;
        }
    }

    /**
     * Lets exceptions from create0 reach the caller, wrapping only a false result in a
     * JobException.
     */
    public void createRaw(Job job) {
        if(!create0(job))
            throw new JobException("create job failed: " + job.data());
    }

    /**
     * Either returns true or throws, so callers see failure only through the exception or through
     * the catch in create.
     */
    private boolean create0(Job job) {
        //创建所有Job data
        Map<Integer, JobCreateParam> createMap = new HashMap<>();
        int i = 0;
        for (Job j : job.visitor()) {
            // Keys start at 1 and follow the visitor's order; for a graph of three jobs the keys
            // are 1, 2 and 3 and become the clientIds sent to the server.
            int key = ++i;
            // Every job is checked before any request is sent, so an invalid job stops the whole
            // graph with nothing created.
            j.checkCreateValid();
            createMap.put(key, new JobCreateParam(j.data(), key, j.retryLimit,
                    j.timeOutAction, j.timeOutRetryLimit));
        }
        @RequestPath(BASE_PATH + "create")
        class CreateJob extends JsonBodyReq {
            @RequestBody
            public final Collection<JobCreateParam> params = createMap.values();

            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            public Boolean suc(RespEntity<List<JobCreateResult>> resp, RequestInfo info) {
                if(isJustReturn(resp, info))
                    return false;
                for (JobCreateResult r : resp.data) {
                    // For example, a result with clientId 2 and id 57 finds the second visited job
                    // and sets its data.id to "57"; later steps parse these ids as longs.
                    JobCreateParam param = createMap.get(r.clientId);
                    //将数据库上的ID设置到Data上
                    param.data.id = String.valueOf(r.id);
                }
                // Any result count that differs from the number of jobs sent counts as failure,
                // even though the ids in the results already received have been written.
                if(resp.data.size() == createMap.size())
                    return true;
                log.error("<{}> required size {}, response size {}",
                        info.index, createMap.size(), resp.data.size());
                return false;
            }
        }

        Response response = new CreateJob().execute();
        Boolean suc = response.result(Boolean.class).first(false);
        // A false or missing handler result ends creation here, before any link request is built.
        if(!suc)
            throw new RuntimeException("remote call create job failed for " + job.data());

        // Must run after the create call, because each Long.parseLong below reads an id that the
        // create handler has just written.
        JobCreateLinkParam createLinkParams = new JobCreateLinkParam();
        //生成创建依赖Job的单位
        for (Job j : job.visitor()) {
            // Dependency ids must already be numeric server ids; a job in this graph qualifies
            // only once the first step has assigned its id.
            for (String depId : j.getDependencyIdSet()) {
                JobLink jobLink = new JobLink();
                jobLink.jobId = Long.parseLong(j.data().id);
                jobLink.depId = Long.parseLong(depId);
                createLinkParams.link.add(jobLink);
            }
            for (ParamRoadmap roadmap : j.getParamsDependencyRoadmap().values()) {
                ParamRef ref = new ParamRef();
                ref.jobId = Long.parseLong(j.data().id);
                ref.fieldType = roadmap.type;
                ref.fieldName = roadmap.name;
                // An empty index leaves fieldIndex at its default of 0.
                if(EasyString.notEmpty(roadmap.index))
                    ref.fieldIndex = Integer.parseInt(roadmap.index);
                ref.resolverJobId = Long.parseLong(roadmap.resolverJobId);
                ref.resolverJobFieldName = roadmap.resolverFieldName;
                createLinkParams.param.add(ref);
            }
        }

        @RequestPath(BASE_PATH + "createLinkAndParam")
        class CreateLink extends JsonBodyReq {
            @RequestBody
            public final JobCreateLinkParam params = createLinkParams;

            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            public Boolean suc(RespEntity<String> resp, RequestInfo info) {
                return !isJustReturn(resp, info);
            }
        }

        // Sends every link and parameter reference of the graph in one request to the same
        // endpoint that creatorLink0 uses.
        response = new CreateLink().execute();
        suc = response.result(Boolean.class).first(false);

        // The jobs created by the first request keep their ids; no call in this method undoes them
        // before the exception is thrown.
        if(!suc) {
            final String msg = String.format("remote create link error for %s\n %s %s",
                    job.data(), response.code, response.message);
            throw new JobException(msg);
        }

        return true;
    }

    //创建依赖关系
    boolean creatorLink(Job creator, Job resolver) {
        // Catches any failure, including a null creator or resolver, and logs both sides, writing
        // "null" in place of a missing one.
        try {
            return creatorLink0(creator, resolver);
        } catch (Throwable e) {
            final String c = creator != null ? creator.data().toString(): "null";
            final String r = resolver != null ? resolver.data().toString(): "null";

            log.error("creator link error:\n" +
                    "creator: " + c + "\n" +
                    "resolver: " + r, e);
        }
        return false;
    }

    /**
     * Sends a single link in which the creator depends on the resolver; both jobs must already
     * hold numeric server ids.
     */
    private boolean creatorLink0(final Job creator, final Job resolver) {
        JobCreateLinkParam createLinkParams = new JobCreateLinkParam();
        // The anonymous JobLink subclass sets both fields in an instance initializer; parsing
        // happens while it is built, so a bad id throws before any request is made.
        createLinkParams.link.add(new JobLink(){{
            jobId = Long.parseLong(creator.data().id);
            depId = Long.parseLong(resolver.data().id);
        }});

        @RequestPath(BASE_PATH + "createLinkAndParam")
        class CreateLink extends JsonBodyReq {
            @RequestBody
            public final JobCreateLinkParam params = createLinkParams;

            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            public Boolean suc(RespEntity<String> resp, RequestInfo info) {
                return !isJustReturn(resp, info);
            }
        }

        Response response = new CreateLink().execute();
        Boolean suc = response.result(Boolean.class).first(false);
        if(!suc) {
            log.error("create link error for {} {}", creator.data(), resolver.data());
            return false;
        }
        return true;
    }

    /**
     * Builds each loaded job through Job.create, which picks the Job subclass from the data.
     */
    public Job queryJob(String id) {
        return queryJob(id, Job::create);
    }


    /**
     * Returns null both when loading fails and when the requested id is not among the loaded jobs.
     */
    public Job queryJob(String id, IJobCreator creator) {
        try {
            return queryJob0(id, creator);
        } catch (Throwable e) {
            log.error("query job error on id: " + id, e);
        }
        return null;
    }

    /**
     * Loads the job together with its related jobs in four steps: link ids, their data, their
     * parameter references, then local wiring. Jobs are matched by their string ids, so a
     * reference to a job missing from the loaded data yields null in the lookups below.
     */
    private Job queryJob0(String id, IJobCreator creator) {
        @RequestPath(BASE_PATH + "link/queryAll")
        class QueryLink extends JsonBodyReq {
            @RequestParam("id")
            public final String jobId = id;

            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            public List<Long> suc(RespEntity<List<Long>> resp, RequestInfo info) {
                if(isJustReturn(resp, info))
                    return null;
                return resp.data;
            }
        }

        Response response = new QueryLink().execute();
        List<Long> list = response.listResult(Long.class).first();
        //依赖未获取到
        if(list == null) {
            log.error("get dependencies failed from id {}", id);
            return null;
        }

        Set<String> all = new HashSet<>();
        for (Long jobId : list) {
            all.add(String.valueOf(jobId));
        }
        // The link ids become the set of jobs to load and, below, the set of ids whose parameter
        // references are fetched.
        List<JobData> jobDataList = queryData(all);
        //数据未获取到
        if(jobDataList == null) {
            log.error("query jobs failed by: {}", all);
            return null;
        }

        // One Job instance per id, so every reference below wires the same objects together.
        Map<String, Job> cache = new HashMap<>();
        for (JobData data : jobDataList) {
            Job job = creator.create(data);
            cache.put(data.id, job);
        }

        @RequestPath(BASE_PATH + "param/queryAll")
        class QueryParams extends JsonBodyReq {
            @RequestBody
            public final Set<String> id = all;

            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            public List<ParamRef> suc(RespEntity<List<ParamRef>> resp, RequestInfo info) {
                if(isJustReturn(resp, info))
                    return null;
                return resp.data;
            }
        }

        response = new QueryParams().execute();
        // A failed parameter query falls back to an empty list, so the jobs are still returned,
        // only without resolved inputs.
        List<ParamRef> refList = response.listResult(ParamRef.class).first(Collections.emptyList());
        for (ParamRef ref : refList) {
            Job job = cache.get(String.valueOf(ref.jobId));
            Job dep = cache.get(String.valueOf(ref.resolverJobId));

            ParamRoadmap roadmap = new ParamRoadmap(ref.fieldType, ref.fieldName, ref.fieldIndex,
                    ref.resolverJobId, ref.resolverJobFieldName);
            // Wires the resolver job's field into the dependent job as described by the roadmap.
            JobProxy.resolveInput(job, roadmap, dep);
        }

        // Runs only after every reference has been applied, so each job is sorted once with all
        // its inputs in place.
        for (Job job : cache.values()) {
            JobProxy.sortList(job);
        }
        return cache.get(id);
    }

    public void heartbeat(Set<JobAccess> access) {
        try {
            heartbeat0(access);
        } catch (Throwable e) {
            log.error("heartbeat error with access size: " +
                    (access != null ? access.size(): "null"), e);
        }
    }

    /**
     * Only a response code other than 200 is logged; nothing is returned, and exceptions are
     * caught by heartbeat.
     */
    private void heartbeat0(final Set<JobAccess> access) {
        @RequestPath(BASE_PATH + "visit")
        class Heartbeat extends JsonBodyReq {
            @RequestBody
            public final Set<JobAccess> all = access;
        }

        Response response = new Heartbeat().execute();
        if(response.code != 200)
            log.error("heart beat failed");
    }

    /**
     * Returns an empty list rather than null when the call throws, so callers can iterate the
     * result directly.
     */
    public List<JobData.Wrap> consume(final Set<JobConsumeConfig> query,
                                      final Set<String> machineTags,
                                      final Set<String> resourceTags) {
        try {
            return consume0(query, machineTags, resourceTags);
        }catch (Throwable e) {
            log.error("consume error with:\n" +
                    "resource tags: " + resourceTags + "\n" +
                    "machine tags: " + machineTags + "\n" +
                    "query size: " + (query != null ? query.size(): "null"), e);
        }

        return Collections.emptyList();
    }

    private List<JobData.Wrap> consume0(final Set<JobConsumeConfig> query,
                                  final Set<String> machineTags,
                                  final Set<String> resourceTags) {

        @RequestPath(BASE_PATH + "consume")
        class ConsumeJob extends JsonBodyReq {
            @RequestBody
            public final JobConsumeParam body = new JobConsumeParam(){{
                this.configs = query;
                this.tags = machineTags;
                this.resTags = resourceTags;
                this.machineName = JobRpc.this.machineName;
            }};

            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            List<JobData.Wrap> suc(RespEntity<List<JobData.Wrap>> resp, RequestInfo info) {
                if(isJustReturn(resp, info))
                    return null;
                return resp.data;
            }
        }

        Response response = new ConsumeJob().execute();
        return response.listResult(JobData.Wrap.class).first(Collections.emptyList());
    }

    /**
     * An empty list from this method can mean either that none of the ids matched or that the call
     * failed.
     */
    public List<JobData> queryData(Set<String> id) {
        try {
            return queryData0(id);
        } catch (Throwable e) {
            log.error("query data error with id: " + id, e);
        }
        return Collections.emptyList();
    }

    private List<JobData> queryData0(Set<String> id) {
        @RequestPath(BASE_PATH + "query/jobs")
        class QueryJobs extends JsonBodyReq {
            @RequestBody
            public final Set<String> body = id;

            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            public List<JobData> suc(RespEntity<List<JobData.Wrap>> resp, RequestInfo info) {
                if(isJustReturn(resp, info))
                    return null;
                // The lock index in each Wrap is dropped; only the JobData is returned.
                List<JobData> result = new ArrayList<>(resp.data.size());
                for (JobData.Wrap wrap : resp.data) {
                    result.add(wrap.data);
                }
                return result;
            }
        }

        Response response = new QueryJobs().execute();
        return response.listResult(JobData.class).first(Collections.emptyList());
    }

    /**
     * Discards the result, so the caller cannot tell whether the change was applied.
     */
    public void update(JobData.Wrap data) {
        Set<JobData.Wrap> set = new HashSet<>();
        set.add(data);
        update(set);
    }

    /**
     * Returns only the data the server reported as updated; any exception, including one from
     * building the parameters, gives an empty set.
     */
    public Set<JobData> update(Set<JobData.Wrap> set) {
        try {
            return update0(set);
        } catch (Throwable e) {
            log.error("update error with set size: " + (set != null ? set.size(): "null"), e);
        }
        return Collections.emptySet();
    }

    /**
     * Sends the new state for each wrap in one request, then maps the reported success ids back to
     * the JobData that was sent.
     */
    private Set<JobData> update0(Set<JobData.Wrap> set) {
        List<JobChangeStateParam> params = new LinkedList<>();
        for (JobData.Wrap wrap : set) {
            params.add(new JobChangeStateParam(wrap));
        }

        @RequestPath(BASE_PATH + "changeState")
        class UpdateJobs extends JsonBodyReq {
            @RequestBody
            public final List<JobChangeStateParam> body = params;

            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            public JobUpdateResult suc(RespEntity<JobUpdateResult> resp, RequestInfo info) {
                if(isJustReturn(resp, info))
                    return null;
                return resp.data;
            }
        }

        Response response = new UpdateJobs().execute();
        JobUpdateResult result = response.result(JobUpdateResult.class).first();
        // A non-200 envelope makes the handler return null, reported here as an empty set.
        if(result == null)
            return Collections.emptySet();
        // Keyed by the string id; if two wraps share an id, the later one wins.
        Map<String, JobData> map = new HashMap<>();
        for (JobData.Wrap wrap : set) {
            map.put(wrap.data.id, wrap.data);
        }

        Set<JobData> ret = new HashSet<>();
        // For example, sending ids "5" and "6" with success [5] returns only the data of job 5; a
        // success id that was not sent throws, and update then returns an empty set.
        for (Long successId : result.success) {
            JobData data = map.get(String.valueOf(successId));
            if (data == null)
                throw new RuntimeException("data should not empty " + successId);
            log.info("update job OK {}", data.id);
            ret.add(data);
        }

        // Failures are logged but not returned, so the caller sees only their absence from the
        // result.
        for (JobUpdateError error : result.failure) {
            log.error("update job data {} failed code: {}", error.errorId, error.errorCode);
        }

        return ret;
    }
    
    /**
     * Has no catch, unlike the other calls, so an exception from execute reaches the caller; a
     * failed call gives an empty list.
     */
    public List<Long> graphJobs(Long id) {
        @RequestPath(BASE_PATH + "graph/queryJobs")
        class QueryJobs extends JsonBodyReq {
            @RequestBody
            public final Long body = id;
            
            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            public List<Long> suc(RespEntity<List<Long>> resp, RequestInfo info) {
                if(isJustReturn(resp, info))
                    return null;
                return resp.data;
            }
        }

        Response response = new QueryJobs().execute();
        return response.listResult(Long.class).first(Collections.emptyList());


    }
}
