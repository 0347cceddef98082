/*
 * Keeps an in-memory imitation of the Feishu open API. A tenant token from the auth call gates
 * every other path, and sent messages get ids from om_1001 upward. Card clicks, login codes and
 * message resources are seeded through the public methods before the app calls in.
 */
package stubs.feishu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;
import stubs.StubServer;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Feishu open API paths the smith library's FeiShuApp calls: tenant token, send
 * and reply messages, card update, message resources, mini-program login and contact lookup.
 * HTTPS on 127.0.0.1:port with the self-signed certificate for open.feishu.cn in
 * stubs/feishu/open-api.p12 (password changeit); callers map the host to 127.0.0.1 and trust that
 * file. State (tokens, messages, users, resources) lives in memory; the seeding methods below stand
 * for what users do in the client (sign in, click a card, upload a file).
 * Start: java -cp stubs/target/classes:fastjson.jar stubs.feishu.FeishuOpenApi 443
 */
public class FeishuOpenApi extends StubServer {
    private static final Pattern REPLY = Pattern.compile("/open-apis/im/v1/messages/([^/]+)/reply");
    private static final Pattern RESOURCE = Pattern.compile("/open-apis/im/v1/messages/([^/]+)/resources/([^/]+)");
    private static final Pattern USER = Pattern.compile("/open-apis/contact/v3/users/([^/]+)");

    private final HttpsServer https;
    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<String, String> tokens = new ConcurrentHashMap<>();          // token -> app id
    public final Map<String, JSONObject> messages = new ConcurrentHashMap<>();     // message id -> message
    private final Map<String, String> cardTokens = new ConcurrentHashMap<>();      // callback token -> message id
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();       // open id -> user
    private final Map<String, String> loginCodes = new ConcurrentHashMap<>();      // login code -> open id
    private final Map<String, byte[]> resources = new ConcurrentHashMap<>();       // mid/key/type -> bytes

    public FeishuOpenApi(int httpsPort) throws Exception {
        super(0);
        https = startHttps("127.0.0.1", httpsPort, "/stubs/feishu/open-api.p12");
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    @Override
    public void close() {
        https.stop(0);
        super.close();
    }

    public void addUser(String openId, String name, String email) {
        JSONObject u = new JSONObject();
        u.put("open_id", openId);
        u.put("union_id", "on_" + openId);
        u.put("user_id", "u_" + openId);
        u.put("name", name);
        u.put("email", email);
        users.put(openId, u);
    }

    /** A user signing in to the mini program: returns the one-time code the app validates. */
    public String loginCode(String openId) {
        String code = UUID.randomUUID().toString();
        loginCodes.put(code, openId);
        return code;
    }

    /** A file or image a user sent in a message. */
    public void addResource(String messageId, String key, String type, byte[] data) {
        resources.put(messageId + "/" + key + "/" + type, data);
    }

    /** A user clicking a card: returns the callback body Feishu posts to the app. */
    public String click(String messageId, String openId, JSONObject value) {
        JSONObject m = messages.get(messageId);
        String token = "c-" + UUID.randomUUID();
        cardTokens.put(token, messageId);
        JSONObject action = new JSONObject();
        action.put("tag", "button");
        action.put("value", value);
        JSONObject cb = new JSONObject();
        cb.put("open_id", openId);
        cb.put("open_chat_id", m.getString("chat_id"));
        cb.put("open_message_id", messageId);
        cb.put("token", token);
        cb.put("action", action);
        return cb.toJSONString();
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/open-apis/auth/v3/tenant_access_token/internal")) {
            JSONObject b = JSON.parseObject(new String(body(ex), StandardCharsets.UTF_8));
            if (b == null || isEmpty(b.getString("app_id")) || isEmpty(b.getString("app_secret"))) {
                reply(ex, 400, 10003, "invalid param", null);
                return;
            }
            // Any non-empty app_id and app_secret pair gets a token here, whereas Feishu rejects
            // wrong credentials.
            String token = "t-" + UUID.randomUUID();
            tokens.put(token, b.getString("app_id"));
            JSONObject r = new JSONObject();
            r.put("code", 0);
            r.put("msg", "ok");
            r.put("tenant_access_token", token);
            // The reported expiry is never enforced: a token stays valid in the map for the
            // server's whole life, unlike Feishu's tokens, which lapse after the expire period.
            r.put("expire", 7200);
            json(ex, 200, r.toJSONString());
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.containsKey(auth.substring(7))) {
            reply(ex, 400, 99991663, "invalid access token", null);
            return;
        }
        Matcher m;
        if (path.equals("/open-apis/im/v1/messages") && "POST".equals(ex.getRequestMethod())) {
            JSONObject b = JSON.parseObject(new String(body(ex), StandardCharsets.UTF_8));
            String idType = query(ex).get("receive_id_type");
            String receiver = b.getString("receive_id");
            if (isEmpty(idType) || isEmpty(receiver)) {
                reply(ex, 400, 230001, "invalid receive_id", null);
                return;
            }
            // Any receiver is accepted without checking that it exists. For a type other than
            // chat_id, the chat id is a hash of type plus receiver, so the same receiver always
            // lands in the same chat.
            String chat = "chat_id".equals(idType) ? receiver : "oc_" + Integer.toHexString((idType + receiver).hashCode());
            store(ex, b, chat, null);
        } else if ((m = REPLY.matcher(path)).matches()) {
            JSONObject parent = messages.get(m.group(1));
            if (parent == null) {
                reply(ex, 400, 230011, "message not found", null);
                return;
            }
            store(ex, JSON.parseObject(new String(body(ex), StandardCharsets.UTF_8)), parent.getString("chat_id"), m.group(1));
        } else if (path.equals("/open-apis/interactive/v1/card/update")) {
            JSONObject b = JSON.parseObject(new String(body(ex), StandardCharsets.UTF_8));
            String mid = cardTokens.remove(String.valueOf(b.getString("token")));
            Object card = b.get("card");
            if (mid == null) {
                reply(ex, 400, 200740, "invalid token", null);
            } else if (!(card instanceof JSONObject) || !validCard((JSONObject) card)) {
                reply(ex, 400, 200621, "parse card json err", null);
            } else {
                JSONObject body = new JSONObject();
                body.put("content", ((JSONObject) card).toJSONString());
                messages.get(mid).put("body", body);
                messages.get(mid).put("updated", true);
                reply(ex, 200, 0, "success", null);
            }
        } else if ((m = RESOURCE.matcher(path)).matches()) {
            byte[] data = resources.get(m.group(1) + "/" + m.group(2) + "/" + query(ex).get("type"));
            if (data == null) {
                reply(ex, 400, 234003, "file not in msg", null);
            } else {
                send(ex, 200, "application/octet-stream", data);
            }
        } else if (path.equals("/open-apis/mina/v2/tokenLoginValidate")) {
            JSONObject b = JSON.parseObject(new String(body(ex), StandardCharsets.UTF_8));
            String openId = loginCodes.remove(String.valueOf(b.getString("code")));
            if (openId == null) {
                reply(ex, 200, 10012, "invalid code", null);
                return;
            }
            JSONObject d = new JSONObject();
            d.put("open_id", openId);
            d.put("union_id", "on_" + openId);
            d.put("session_key", UUID.randomUUID().toString());
            // Puts the app id of the calling token where Feishu returns the tenant's key.
            d.put("tenant_key", tokens.get(auth.substring(7)));
            reply(ex, 200, 0, "success", d);
        } else if ((m = USER.matcher(path)).matches()) {
            JSONObject u = users.get(m.group(1));
            if (u == null) {
                reply(ex, 400, 41050, "no user authority error", null);
                return;
            }
            JSONObject d = new JSONObject();
            d.put("user", u);
            reply(ex, 200, 0, "success", d);
        } else {
            reply(ex, 404, 404, "404 page not found", null);
        }
    }

    private void store(HttpExchange ex, JSONObject b, String chat, String parent) throws Exception {
        String type = b.getString("msg_type");
        String content = b.getString("content");
        Object parsed;
        try {
            parsed = JSON.parse(content);
        } catch (Exception e) {
            parsed = null;
        }
        if (!(parsed instanceof JSONObject) || isEmpty(type)
                || ("interactive".equals(type) && !validCard((JSONObject) parsed))) {
            reply(ex, 400, 230001, "invalid message content", null);
            return;
        }
        JSONObject msg = new JSONObject();
        msg.put("message_id", "om_" + ids.incrementAndGet());
        msg.put("msg_type", type);
        msg.put("chat_id", chat);
        msg.put("parent_id", parent);
        msg.put("create_time", String.valueOf(System.currentTimeMillis()));
        msg.put("deleted", false);
        msg.put("updated", false);
        JSONObject body = new JSONObject();
        body.put("content", content);
        msg.put("body", body);
        messages.put(msg.getString("message_id"), msg);
        reply(ex, 200, 0, "success", msg);
    }

    /** A card needs a header or elements; a chart spec must name its fields xField and yField. */
    private static boolean validCard(JSONObject card) {
        if (!card.containsKey("header") && !card.containsKey("elements")) return false;
        return validElements(card.getJSONArray("elements"));
    }

    private static boolean validElements(JSONArray elements) {
        if (elements == null) return true;
        for (int i = 0; i < elements.size(); i++) {
            JSONObject e = elements.getJSONObject(i);
            if ("chart".equals(e.getString("tag"))) {
                JSONObject spec = e.getJSONObject("chart_spec");
                if (spec == null || !spec.containsKey("xField") || !spec.containsKey("yField")) return false;
            }
            if (!validElements(e.getJSONArray("elements"))) return false;
            JSONArray columns = e.getJSONArray("columns");
            for (int c = 0; columns != null && c < columns.size(); c++) {
                if (!validElements(columns.getJSONObject(c).getJSONArray("elements"))) return false;
            }
        }
        return true;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void reply(HttpExchange ex, int status, int code, String msg, JSONObject data) throws Exception {
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("msg", msg);
        if (data != null) r.put("data", data);
        json(ex, status, r.toJSONString());
    }

    public static void main(String[] args) throws Exception {
        FeishuOpenApi api = new FeishuOpenApi(Integer.parseInt(args[0]));
        System.out.println("Feishu open API stand-in on https://127.0.0.1:" + api.httpsPort());
    }
}
