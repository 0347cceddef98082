package stubs.jobserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import stubs.StubServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the job-graph server under /taskGraph/interior/job/ (all POST JSON, replies
 * {code, message, data}). Jobs, links and parameter references live in memory. consume hands out a
 * job of a wanted type once its links have arrived and every job it depends on has passed, with its inputs copied from those
 * jobs' outputs, and locks it; changeState (with that lock) stores the result; Retry puts the job
 * back in the queue while retries remain. A running creator job that gets linked to a new graph
 * takes that graph's final state and outputs.
 * Start: java -cp "stubs/target/classes:$(cat stubs/target/cp.txt)" stubs.jobserver.JobServerStub 8185
 */
public class JobServerStub extends StubServer {
    private static final String BASE = "/taskGraph/interior/job/";

    static class JobRow {
        JSONObject data;
        String lockIndex;
        int remainRetry;
        int remainTimeOutRetry;
        final Set<Long> deps = new LinkedHashSet<>();
        Long creatorOf;
        /** Set once the links and parameters sent after the create call have arrived. */
        boolean linked;
    }

    private final Map<Long, JobRow> jobs = new LinkedHashMap<>();
    private final List<JSONObject> params = new ArrayList<>();
    private long nextId = 1000;

    public JobServerStub(int port) throws IOException {
        super(port);
    }

    @Override
    protected synchronized void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith(BASE)) {
            send(ex, 404, null, null);
            return;
        }
        String body = new String(body(ex), "UTF-8");
        Object data;
        switch (path.substring(BASE.length())) {
            case "create": data = create(JSON.parseArray(body)); break;
            case "createLinkAndParam": data = link(JSON.parseObject(body)); break;
            case "link/queryAll": data = graph(Long.parseLong(query(ex).get("id"))); break;
            case "graph/queryJobs": data = graph(Long.parseLong(body.trim())); break;
            case "param/queryAll": data = params(JSON.parseArray(body)); break;
            case "visit": data = null; break;
            case "consume": data = consume(JSON.parseObject(body)); break;
            case "query/jobs": data = queryJobs(JSON.parseArray(body)); break;
            case "changeState": data = changeState(JSON.parseArray(body)); break;
            default:
                json(ex, 200, "{\"code\":404,\"message\":\"unknown path\"}");
                return;
        }
        json(ex, 200, new JSONObject().fluentPut("code", 200).fluentPut("message", "ok").fluentPut("data", data).toJSONString());
    }

    private JSONArray create(JSONArray list) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject p = list.getJSONObject(i);
            JobRow row = new JobRow();
            long id = nextId++;
            row.data = p.getJSONObject("data");
            row.data.put("id", String.valueOf(id));
            row.data.put("state", "Created");
            row.remainRetry = p.getIntValue("retryLimit");
            row.remainTimeOutRetry = p.getIntValue("timeOutRetryLimit");
            jobs.put(id, row);
            result.add(new JSONObject().fluentPut("id", id).fluentPut("clientId", p.getIntValue("clientId")));
        }
        return result;
    }

    private String link(JSONObject req) {
        JSONArray links = req.getJSONArray("link");
        for (int i = 0; links != null && i < links.size(); i++) {
            JobRow job = jobs.get(links.getJSONObject(i).getLong("jobId"));
            long depId = links.getJSONObject(i).getLong("depId");
            // A creator already running is being given the graph it created.
            if ("creator".equals(job.data.getString("jobType")) && "Running".equals(job.data.getString("state"))) {
                jobs.get(depId).creatorOf = Long.parseLong(job.data.getString("id"));
            } else {
                job.deps.add(depId);
            }
        }
        // create is followed by createLinkAndParam for the same graph: its jobs are complete now.
        jobs.values().forEach(row -> row.linked = true);
        JSONArray refs = req.getJSONArray("param");
        for (int i = 0; refs != null && i < refs.size(); i++) {
            params.add(refs.getJSONObject(i));
        }
        return "ok";
    }

    private Set<Long> graph(long id) {
        Set<Long> all = new LinkedHashSet<>();
        List<Long> todo = new ArrayList<>(List.of(id));
        while (!todo.isEmpty()) {
            Long next = todo.remove(todo.size() - 1);
            if (all.add(next) && jobs.containsKey(next)) {
                todo.addAll(jobs.get(next).deps);
            }
        }
        return all;
    }

    private JSONArray params(JSONArray ids) {
        JSONArray result = new JSONArray();
        for (JSONObject ref : params) {
            if (ids.contains(ref.getString("jobId")) || ids.contains(ref.getLong("jobId"))) {
                result.add(ref);
            }
        }
        return result;
    }

    private JSONArray consume(JSONObject req) {
        JSONArray result = new JSONArray();
        JSONArray configs = req.getJSONArray("configs");
        for (int c = 0; c < configs.size(); c++) {
            String type = configs.getJSONObject(c).getString("type");
            int limit = configs.getJSONObject(c).getIntValue("limit");
            for (JobRow row : jobs.values()) {
                if (limit == 0) {
                    break;
                }
                String state = row.data.getString("state");
                if (!row.linked || !type.equals(row.data.getString("type")) || !(state.equals("Created") || state.equals("Pending"))) {
                    continue;
                }
                if (!row.deps.stream().allMatch(d -> "Passed".equals(jobs.get(d).data.getString("state")))) {
                    continue;
                }
                resolveInputs(row);
                row.data.put("state", "Running");
                row.lockIndex = UUID.randomUUID().toString();
                limit--;
                result.add(wrap(row));
            }
        }
        return result;
    }

    private void resolveInputs(JobRow row) {
        for (JSONObject ref : params) {
            if (!row.data.getString("id").equals(ref.getString("jobId"))) {
                continue;
            }
            Object value = jobs.get(ref.getLong("resolverJobId")).data.getJSONObject("out").get(ref.getString("resolverJobFieldName"));
            if ("list".equals(ref.getString("fieldType"))) {
                JSONObject list = row.data.getJSONObject("list");
                if (!list.containsKey(ref.getString("fieldName"))) {
                    list.put(ref.getString("fieldName"), new JSONObject());
                }
                list.getJSONObject(ref.getString("fieldName")).put(ref.getString("fieldIndex"), value);
            } else {
                row.data.getJSONObject("in").put(ref.getString("fieldName"), value);
            }
        }
    }

    private JSONObject wrap(JobRow row) {
        return new JSONObject().fluentPut("data", row.data).fluentPut("lockIndex", row.lockIndex)
                .fluentPut("remainRetryTime", row.remainRetry).fluentPut("remainTimeOutRetryTime", row.remainTimeOutRetry);
    }

    private JSONArray queryJobs(JSONArray ids) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < ids.size(); i++) {
            JobRow row = jobs.get(ids.getLong(i));
            if (row != null) {
                result.add(wrap(row));
            }
        }
        return result;
    }

    private JSONObject changeState(JSONArray list) {
        JSONArray success = new JSONArray();
        JSONArray failure = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject p = list.getJSONObject(i);
            long id = p.getLongValue("id");
            JobRow row = jobs.get(id);
            if (row == null || row.lockIndex == null || !row.lockIndex.equals(p.getString("lockIndex"))) {
                failure.add(new JSONObject().fluentPut("errorCode", row == null ? 404 : 409).fluentPut("errorId", id));
                continue;
            }
            String state = p.getString("newState");
            if (state.equals("Retry")) {
                state = row.remainRetry-- > 0 ? "Pending" : "Failed";
            }
            row.data = p.getJSONObject("data");
            row.data.put("state", state);
            row.lockIndex = null;
            success.add(id);
            JobRow creator = row.creatorOf == null ? null : jobs.get(row.creatorOf);
            if (creator != null && !state.equals("Pending")) {
                creator.data.put("state", state);
                creator.data.put("out", row.data.getJSONObject("out"));
                creator.lockIndex = null;
            }
        }
        return new JSONObject().fluentPut("success", success).fluentPut("failure", failure);
    }

    public static void main(String[] args) throws IOException {
        JobServerStub stub = new JobServerStub(Integer.parseInt(args[0]));
        System.out.println("job server stand-in on " + stub.url());
    }
}
