package stubs.common;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import stubs.StubServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in RPC server for 005_common's RemoteJavaClient, serving one action class "Calc" the way the
 * client expects: a UTF-8 form POST to /Calc/{method}, fields named after the parameters (a bean's
 * fields one by one), answered 200 with {rcode,rdesc,udesc,rdata}:
 * add(int a, int b) -> a + b; half(int a) -> a / 2.0; greet(Person p: name, age) -> "Hello name, age".
 * A missing field gives rcode 200001; another path gives 404.
 * Start: java -cp stubs/target/classes:fastjson jars stubs.common.RpcCalcServer 8082
 */
public class RpcCalcServer extends StubServer {

    public RpcCalcServer(int port) throws IOException {
        super(port);
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String kv : new String(body(ex), StandardCharsets.UTF_8).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) form.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        Object data;
        try {
            switch (ex.getRequestURI().getPath()) {
                case "/Calc/add": data = Long.parseLong(need(form, "a")) + Long.parseLong(need(form, "b")); break;
                case "/Calc/half": data = Integer.parseInt(need(form, "a")) / 2.0; break;
                case "/Calc/greet": data = "Hello " + need(form, "name") + ", " + need(form, "age"); break;
                default: send(ex, 404, null, null); return;
            }
        } catch (IllegalArgumentException e) {
            json(ex, 200, new JSONObject().fluentPut("rcode", "200001").fluentPut("rdesc", "参数不能为空").fluentPut("udesc", e.getMessage()).toJSONString());
            return;
        }
        json(ex, 200, new JSONObject().fluentPut("rcode", "000000").fluentPut("rdesc", "操作成功").fluentPut("rdata", data).toJSONString());
    }

    private static String need(Map<String, String> form, String key) {
        String v = form.get(key);
        if (v == null) throw new IllegalArgumentException(key);
        return v;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("RPC stand-in (Calc) on " + new RpcCalcServer(Integer.parseInt(args[0])).url());
    }
}
