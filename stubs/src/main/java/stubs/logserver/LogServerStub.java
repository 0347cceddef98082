/*
 * Answers the log collector's two endpoints from memory. GET /log/serverInfo lists the fields map,
 * pushMax and fixed OSS settings that point at ossEndpoint. POST /log/pushBatch checks each
 * record's fields against the fields map, appends the accepted records to records and reports the
 * rejected ones by reqId in failMap. The fields map is filled only by callers or by main's
 * field=type arguments. Any other method or path gets an empty 404.
 */
package stubs.logserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import stubs.StubServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the log collector the smith logger talks to (the `url` of smith-log.properties).
 * GET /log/serverInfo answers with the push batch size, the registered dynamic fields and the OSS
 * settings for big logs; POST /log/pushBatch keeps every record whose dynamic fields are registered
 * with a matching type (1 string, 2 number) and lists the others by reqId in data.failMap.
 * Start: java -cp "stubs/target/classes:$(cat stubs/target/cp.txt)" stubs.logserver.LogServerStub 8184 [ossEndpoint [field=1|2 ...]]
 */
public class LogServerStub extends StubServer {
    public static final int STRING = 1;
    public static final int NUMBER = 2;

    /** Registered dynamic fields: name -> type. */
    public final Map<String, Integer> fields = new ConcurrentHashMap<>();
    /** Stored records, in arrival order. */
    public final List<JSONObject> records = new CopyOnWriteArrayList<>();
    public final String ossEndpoint;
    public int pushMax = 100;

    public LogServerStub(int port, String ossEndpoint) throws IOException {
        super(port);
        this.ossEndpoint = ossEndpoint;
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if ("GET".equals(ex.getRequestMethod()) && path.equals("/log/serverInfo")) {
            JSONArray registered = new JSONArray();
            fields.forEach((name, type) -> registered.add(new JSONObject().fluentPut("fieldName", name).fluentPut("fieldType", type)));
            JSONObject oss = new JSONObject().fluentPut("endpoint", ossEndpoint).fluentPut("accessKeyId", "stub")
                    .fluentPut("accessKeySecret", "stub").fluentPut("bucket", "smith-log").fluentPut("prefix", "log/");
            JSONObject data = new JSONObject().fluentPut("serverType", "stub").fluentPut("registerFieldUrl", url() + "/fields")
                    .fluentPut("pushMax", pushMax).fluentPut("registerFieldList", registered).fluentPut("ossConfig", oss);
            json(ex, 200, new JSONObject().fluentPut("code", 200).fluentPut("data", data).toJSONString());
        } else if ("POST".equals(ex.getRequestMethod()) && path.equals("/log/pushBatch")) {
            JSONArray list = JSON.parseObject(new String(body(ex), "UTF-8")).getJSONArray("logPushReqList");
            JSONObject failMap = new JSONObject();
            for (int i = 0; i < list.size(); i++) {
                JSONObject record = list.getJSONObject(i);
                String error = check(record);
                if (error == null) {
                    records.add(record);
                } else {
                    failMap.put(record.getString("reqId"), error);
                }
            }
            JSONObject data = new JSONObject().fluentPut("success", failMap.isEmpty()).fluentPut("failMap", failMap);
            json(ex, 200, new JSONObject().fluentPut("code", 200).fluentPut("data", data).toJSONString());
        } else {
            send(ex, 404, null, null);
        }
    }

    private String check(JSONObject record) {
        JSONArray recordFields = record.getJSONArray("fields");
        for (int i = 0; recordFields != null && i < recordFields.size(); i++) {
            JSONObject field = recordFields.getJSONObject(i);
            Integer type = fields.get(field.getString("key"));
            if (type == null) {
                return "field " + field.getString("key") + " not registered";
            }
            if ((type == NUMBER) != (field.get("value") instanceof Number)) {
                return "field " + field.getString("key") + " has the wrong type";
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        LogServerStub stub = new LogServerStub(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        for (int i = 2; i < args.length; i++) {
            String[] field = args[i].split("=");
            stub.fields.put(field[0], Integer.parseInt(field[1]));
        }
        System.out.println("log server stand-in on " + stub.url());
    }
}
