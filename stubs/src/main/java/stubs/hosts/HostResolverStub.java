package stubs.hosts;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import stubs.StubServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host-resolver service that AutoHosts (001_com net/AutoHosts.java) syncs with:
 * keeps a domain -> ip table in memory.
 * GET  .../host-resolver/interior/v1/domain-ip/queryAll        -> {code, message, data:[{ip, domain}]}
 * POST .../host-resolver/interior/v1/domain-ip/addDomainBatch  (JSON array of domains) adds each
 * unknown domain, mapped to this stand-in's default ip.
 * Start: java -cp ... stubs.hosts.HostResolverStub PORT [DEFAULT_IP] [domain=ip ...]
 */
public class HostResolverStub extends StubServer {
    private static final String BASE = "/host-resolver/interior/v1/domain-ip/";

    private final Map<String, String> table = new LinkedHashMap<>();
    private final String defaultIp;
    /** Every domain list received by addDomainBatch, in order. */
    public final List<List<String>> added = new ArrayList<>();

    public HostResolverStub(int port, String defaultIp) throws IOException {
        super(port);
        this.defaultIp = defaultIp;
    }

    public synchronized HostResolverStub put(String domain, String ip) {
        table.put(domain, ip);
        return this;
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (path.equals(BASE + "queryAll") && method.equals("GET")) {
            JSONArray data = new JSONArray();
            synchronized (this) {
                table.forEach((domain, ip) -> data.add(new JSONObject().fluentPut("ip", ip).fluentPut("domain", domain)));
            }
            json(ex, 200, reply(200, "success", data));
        } else if (path.equals(BASE + "addDomainBatch") && method.equals("POST")) {
            JSONArray domains;
            try {
                domains = JSON.parseArray(new String(body(ex), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                json(ex, 200, reply(400, "body must be a JSON array of domains", null));
                return;
            }
            List<String> list = domains.toJavaList(String.class);
            synchronized (this) {
                added.add(list);
                for (String d : list) table.putIfAbsent(d, defaultIp);
            }
            json(ex, 200, reply(200, "success", list.size()));
        } else {
            json(ex, 404, reply(404, "no such endpoint: " + method + " " + path, null));
        }
    }

    private static String reply(int code, String message, Object data) {
        return new JSONObject().fluentPut("code", code).fluentPut("message", message).fluentPut("data", data).toJSONString();
    }

    public static void main(String[] args) throws IOException {
        HostResolverStub stub = new HostResolverStub(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "127.0.0.1");
        for (int i = 2; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            stub.put(kv[0], kv[1]);
        }
        System.out.println("host-resolver stand-in on " + stub.url());
    }
}
