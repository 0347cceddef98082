/*
 * Serves the launcher's remote endpoints from one local HTTP server, which can also be served over
 * HTTPS. handle records each request in received and then dispatches: first /web/ pages and the
 * /<appKey>/log_main event log, then a switch on the exact path. Most answers are JSON strings
 * from result in the form {code, message, data}, sent with HTTP 200 whatever the code says; only
 * an unknown path gets HTTP 404. Ids, tokens, sizes and checksums are leading hex digits of a
 * SHA-1 over request values, so a repeated request gets the same answer. Token checks test only
 * for a non-blank value or a fixed prefix.
 */
package stubs.launcher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;
import stubs.StubServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the launcher's remote services (the base URLs of env_config.ini): resource
 * management, TAI runtime config, player, editor gateway, event log (pandoraLog), feature flags,
 * sign-in (sso, login, p12), the web front ends (HEAD with an ETag) and the log store. One HTTP
 * server on 127.0.0.1; with {@link #https(String, int)} the log store is also served over HTTPS
 * with the self-signed certificate for its fixed hosts in stubs/launcher/log-store.p12 (password
 * changeit): the launcher maps those hosts to that address (-Djdk.net.hosts.file, 127.0.0.2 in
 * stubs/launcher-bin/hosts, so port 443 of 127.0.0.1 stays free for other stand-ins) and trusts
 * that file (-Djavax.net.ssl.trustStore). Answers are derived from the request (tokens, ids and versions are
 * hashes of what was sent); sign-in is a plain stand-in that accepts every user. Each request is
 * kept in {@link #received} as "METHOD uri body" (and printed as "METHOD uri" when started by main).
 * Start: java -cp stubs/target/classes:fastjson.jar stubs.launcher.LauncherStub 8181 [127.0.0.2:443]
 */
public class LauncherStub extends StubServer {
    private static final Pattern EVENT_LOG = Pattern.compile("^/([^/]+)/log_main$");
    private static final String[] VERSIONS = {"1.0.0", "1.1.0", "2.0.0"};

    public final List<String> received = new CopyOnWriteArrayList<>();
    private HttpsServer https;
    private boolean print;

    public LauncherStub(int port) throws IOException {
        super(port);
    }

    /**
     * Also serves every path over HTTPS on host:port (port 443 for the launcher's log store).
     */
    public LauncherStub https(String host, int port) throws Exception {
        https = startHttps(host, port, "/stubs/launcher/log-store.p12");
        return this;
    }

    @Override
    public void close() {
        if (https != null) https.stop(0);
        super.close();
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex);
        String text = new String(body(ex), StandardCharsets.UTF_8);
        received.add(method + " " + ex.getRequestURI() + " " + text);
        if (print) System.out.println(method + " " + ex.getRequestURI());
        JSONObject body = text.startsWith("{") ? JSON.parseObject(text) : new JSONObject();
        String base = "http://127.0.0.1:" + port();
        Matcher event = EVENT_LOG.matcher(path);

        if (path.startsWith("/web/")) {
            // web front ends: the version is the ETag, derived from the page path
            ex.getResponseHeaders().set("ETag", "\"" + hash(path, 12) + "\"");
            send(ex, 200, "text/html", ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (event.matches()) {
            String appKey = event.group(1);
            boolean same = appKey.equals(ex.getRequestHeaders().getFirst("X-MCS-AppKey"));
            json(ex, 200, result(same ? 200 : 400, same ? "OK" : "X-MCS-AppKey differs from the path", null));
        } else {
            switch (path) {
                // resource management
                case "/mw/hotfix/common/api/versionDistribute": {
                    String biz = body.getString("bizName");
                    String version = body.getString("version") == null ? VERSIONS[VERSIONS.length - 1] : body.getString("version");
                    JSONObject resource = new JSONObject().fluentPut("id", 1).fluentPut("ossKey", biz + "/" + version + "/" + biz + ".zip")
                            .fluentPut("path", biz + ".zip").fluentPut("fileSize", 1024L * (biz == null ? 0 : biz.length()))
                            .fluentPut("sha1", hash(biz + version, 40));
                    json(ex, 200, result(200, "OK", new JSONObject().fluentPut("bizName", biz).fluentPut("version", version)
                            .fluentPut("cdnUrl", base + "/cdn/" + biz + "/" + version).fluentPut("resourceList", new JSONArray().fluentAdd(resource))));
                    break;
                }
                case "/resource/game/template/editor/listScroll": {
                    int lastId = body.getIntValue("lastId");
                    int size = body.getInteger("size") == null ? 10 : body.getIntValue("size");
                    JSONArray list = new JSONArray();
                    for (int id = lastId + 1; id <= Math.min(lastId + size, 5); id++) {
                        list.add(new JSONObject().fluentPut("id", id).fluentPut("name", "template-" + id)
                                .fluentPut("editorVersion", body.getString("editorVersion")));
                    }
                    json(ex, 200, result(200, "OK", new JSONObject().fluentPut("list", list).fluentPut("end", lastId + size >= 5)));
                    break;
                }
                case "/resource/Shipping/ListVersions": {
                    // versions that name the resource asked for, e.g. 1.0.0-pak
                    JSONArray versions = new JSONArray();
                    for (String v : VERSIONS) {
                        versions.add(v + "-" + q.get("resourceKey"));
                    }
                    json(ex, 200, new JSONObject().fluentPut("versions", versions).toJSONString());
                    break;
                }
                case "/resource/Shipping/GetVersion":
                    json(ex, 200, new JSONObject().fluentPut("resourceKey", q.get("resourceKey"))
                            .fluentPut("version", VERSIONS[VERSIONS.length - 1]).toJSONString());
                    break;
                case "/resource/Shipping/Res": {
                    String key = q.get("resourceKey");
                    String version = q.get("version");
                    JSONObject file = new JSONObject().fluentPut("id", 1).fluentPut("ownerId", 1).fluentPut("ossKey", key + "/" + version + "/" + key + ".pak")
                            .fluentPut("path", key + ".pak").fluentPut("classification", "pak").fluentPut("fileSize", 4096).fluentPut("sha1", hash(key + version, 40));
                    json(ex, 200, new JSONObject().fluentPut("name", key).fluentPut("version", version).fluentPut("ossUri", base + "/oss/" + key + "/" + version)
                            .fluentPut("cdnUri", base + "/cdn/" + key + "/" + version).fluentPut("resources", new JSONArray().fluentAdd(file)).toJSONString());
                    break;
                }
                case "/common-conf/api/v1/editor-version/listEditorVersion": {
                    JSONArray list = new JSONArray();
                    for (String v : new String[]{"0.28", "0.29"}) {
                        list.add(new JSONObject().fluentPut("editorVersion", v).fluentPut("label", "v" + v)
                                .fluentPut("remark", "editor " + v).fluentPut("rnLink", base + "/notes/" + v));
                    }
                    json(ex, 200, result(200, "OK", list));
                    break;
                }
                case "/unify-kv/api/v1/multi-Language/getLauncherLanguage": {
                    JSONArray list = new JSONArray();
                    list.add(mapping("product-name-oversea", "编辑器", "Editor"));
                    list.add(mapping("product-name-domestic", "创作工具", "Studio"));
                    list.add(mapping("start", "开始", "Start"));
                    json(ex, 200, result(200, "OK", new JSONObject().fluentPut("list", list)));
                    break;
                }
                // TAI runtime config (taiResource) and the login service's version item
                case "/ttai/v1/item/get": {
                    String value;
                    switch (String.valueOf(q.get("resourceId"))) {
                        case "1233001":
                            value = new JSONObject().fluentPut("crush", new JSONObject().fluentPut("cpu", new String[]{"Intel(R) Celeron(R) CPU N3050"})
                                    .fluentPut("memory", 4).fluentPut("gpu", new String[]{"Intel(R) HD Graphics"})).toJSONString();
                            break;
                        case "1233002":
                            value = new JSONObject().fluentPut("oversea", base + "/community/oversea").fluentPut("domestic", base + "/community/domestic").toJSONString();
                            break;
                        case "20001":
                            value = "1.0.8";
                            break;
                        default:
                            json(ex, 200, result(404, "no item " + q.get("resourceId"), null));
                            return;
                    }
                    json(ex, 200, result(200, "OK", new JSONObject().fluentPut("value", value)));
                    break;
                }
                // player
                case "/gameServer/scene/tempGame": {
                    String token = ex.getRequestHeaders().getFirst("token");
                    json(ex, 200, signedIn(token) ? result(200, "OK", new JSONObject().fluentPut("gameId", q.get("crGameId"))
                            .fluentPut("engineVersion", ex.getRequestHeaders().getFirst("metaverseEngineVersion"))
                            .fluentPut("os", ex.getRequestHeaders().getFirst("iosAndroid")).fluentPut("sceneId", hash(q.get("crGameId") + token, 8)))
                            : result(401, "unauthorized", null));
                    break;
                }
                case "/user/v2/base/info/query": {
                    String token = ex.getRequestHeaders().getFirst("token");
                    json(ex, 200, signedIn(token) ? result(200, "OK", new JSONObject().fluentPut("uuid", hash(token, 16))
                            .fluentPut("nickname", "player-" + hash(token, 6))) : result(401, "unauthorized", null));
                    break;
                }
                case "/user/gsom/appearance/modify":
                case "/mgs/user/profile/edit": {
                    boolean image = body.containsKey("wholeBodyImage") || body.containsKey("headImage") || body.containsKey("avatar");
                    int code = !signedIn(ex.getRequestHeaders().getFirst("token")) ? 401 : image ? 200 : 400;
                    json(ex, 200, result(code, code == 200 ? "OK" : "rejected", null));
                    break;
                }
                // editor gateway
                case "/developer/info": {
                    String token = ex.getRequestHeaders().getFirst("token");
                    json(ex, 200, signedIn(token) ? result(200, "OK", new JSONObject().fluentPut("developerId", "dev-" + hash(token, 8)))
                            : result(401, "unauthorized", null));
                    break;
                }
                case "/v1/auth/token/renew": {
                    String token = ex.getRequestHeaders().getFirst("token");
                    json(ex, 200, token != null && token.startsWith("editor.")
                            ? result(200, "OK", new JSONObject().fluentPut("token", "editor." + hash(token, 24)))
                            : result(401, "token expired", null));
                    break;
                }
                // feature flags
                case "/feature/v4/getConfig": {
                    JSONObject flags = new JSONObject();
                    for (String kind : new String[]{"mobile", "editor", "studio"}) {
                        flags.put("update_" + kind, new JSONObject().fluentPut("version", body.getString("version_name")));
                    }
                    json(ex, 200, result(200, "OK", new JSONObject().fluentPut("feature_flags", flags)));
                    break;
                }
                // sign-in: universal token, sso id, business tokens, app keys, login pages, wallet
                case "/sso/universal/auth/v1/get/u/token":
                    json(ex, 200, result(200, "OK", "u." + hash(q.get("userAccessToken") + q.get("appkey"), 24)));
                    break;
                case "/sso/universal/auth/v1/get/uid": {
                    String uToken = q.get("ssoUniversalToken");
                    json(ex, 200, uToken != null && uToken.startsWith("u.") ? result(200, "OK", "sso-" + hash(uToken, 12)) : result(401, "unknown token", null));
                    break;
                }
                case "/sso/universal/auth/v1/get/token": {
                    String uToken = body.getString("ssoUniversalToken");
                    String type = body.getString("type");
                    if (!List.of("p12", "player", "editor").contains(type)) {
                        json(ex, 200, result(400, "unknown token type", null));
                        break;
                    }
                    json(ex, 200, uToken != null && uToken.startsWith("u.") ? result(200, "OK", type + "." + hash(uToken + type, 24)) : result(401, "unknown token", null));
                    break;
                }
                case "/sso/universal/auth/v1/get/appkey":
                    json(ex, 200, result(200, "OK", new JSONObject().fluentPut("pappkey", "p-appkey").fluentPut("gappkey", "g-appkey")));
                    break;
                case "/sso/system/v1/get/url":
                    json(ex, 200, result(200, "OK", new JSONObject().fluentPut("value", new JSONObject().fluentPut("p12Url", base + "/login/p12")
                            .fluentPut("overseasUrl", base + "/login/oversea").fluentPut("domesticUrl", base + "/login/domestic"))));
                    break;
                case "/pge/total-power": {
                    String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
                    String token = auth.startsWith("Bearer ") ? auth.substring(7) : "";
                    json(ex, 200, signedIn(token) ? result(200, "OK", new JSONObject().fluentPut("walletAddress", "0x" + hash(token, 40))
                            .fluentPut("totalPower", Integer.parseInt(hash(token, 4), 16))) : result(401, "unauthorized", null));
                    break;
                }
                // log store
                case "/launcher/log/store":
                    json(ex, 200, result(body.containsKey("message") ? 200 : 400, "OK", null));
                    break;
                case "/launcher/log/version":
                    json(ex, 200, result(q.containsKey("sessionId") ? 200 : 400, "OK", null));
                    break;
                default:
                    json(ex, 404, result(404, "no such path " + path, null));
            }
        }
    }

    private static boolean signedIn(String token) {
        return token != null && !token.trim().isEmpty();
    }

    private static JSONObject mapping(String key, String zh, String en) {
        return new JSONObject().fluentPut("key", key).fluentPut("zh", zh).fluentPut("en", en);
    }

    private static String result(int code, String message, Object data) {
        return new JSONObject().fluentPut("code", code).fluentPut("message", message).fluentPut("data", data).toJSONString();
    }

    /**
     * The first n hex digits of the SHA-1 of the text.
     */
    private static String hash(String text, int n) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, n);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        LauncherStub stub = new LauncherStub(args.length > 0 ? Integer.parseInt(args[0]) : 8181);
        stub.print = true;
        if (args.length > 1) stub.https(args[1].split(":")[0], Integer.parseInt(args[1].split(":")[1]));
        System.out.println("LauncherStub on " + stub.url() + (args.length > 1 ? " and https://" + args[1] : ""));
    }
}
