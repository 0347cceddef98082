/*
 * Exercises the annotation-driven Request client against one StubServer started for the whole
 * class. Nested Request subclasses declare method, URL or domain and path, query parameters,
 * headers and body through annotations on fields and methods, and mark handler methods with
 * ResponseHandle by status class. execute sends the request, and the Response collects each
 * handler's return value, which the test reads back by result type. The server echoes /echo as
 * JSON, serves a two-item list at /items and gzip text at /file, and answers anything else with
 * 404.
 */
package com.obranex.lib.smith.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.PropertyNamingStrategy;
import com.obranex.lib.smith.feishu.NamingStrategy;
import com.obranex.lib.smith.net.annotations.RequestBody;
import com.obranex.lib.smith.net.annotations.RequestDomain;
import com.obranex.lib.smith.net.annotations.RequestHeader;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestParam;
import com.obranex.lib.smith.net.annotations.RequestPath;
import com.obranex.lib.smith.net.annotations.RequestProtocol;
import com.obranex.lib.smith.net.annotations.RequestUrl;
import com.obranex.lib.smith.net.annotations.ResponseHandle;
import com.obranex.lib.smith.utils.Gzip;
import com.obranex.lib.smith.utils.a.RetryConfig;
import com.sun.net.httpserver.HttpExchange;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.StubServer;

import java.io.File;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RequestTest {
    /**
     * The text is 500 newline-joined copies of one line; /file serves it gzip-compressed and the
     * download test compares the decoded result against it.
     */
    static final String TEXT = String.join("\n", java.util.Collections.nCopies(500, "some line of text"));
    static StubServer server;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 picks a free port; server.url() and server.port() give the address the requests
        // use.
        server = new StubServer(0) {
            @Override
            protected void handle(HttpExchange ex) throws Exception {
                switch (ex.getRequestURI().getPath()) {
                    case "/echo":
                        // The echo reply carries the method, the parsed query, every X-Token
                        // header, the content type and the raw body, so tests can see exactly what
                        // was sent.
                        json(ex, 200, new JSONObject()
                                .fluentPut("method", ex.getRequestMethod())
                                .fluentPut("query", query(ex))
                                .fluentPut("token", ex.getRequestHeaders().get("X-Token"))
                                .fluentPut("type", ex.getRequestHeaders().getFirst("Content-Type"))
                                .fluentPut("body", new String(body(ex), StandardCharsets.UTF_8)).toJSONString());
                        break;
                    case "/items":
                        json(ex, 200, "[{\"name\":\"a\",\"n\":1},{\"name\":\"b\",\"n\":2}]");
                        break;
                    case "/file":
                        // The response is marked as gzip while the bytes really are compressed, so
                        // the download test checks that the client decodes the body.
                        ex.getResponseHeaders().set("Content-Encoding", "gzip");
                        send(ex, 200, "text/plain", Gzip.compress(TEXT.getBytes(StandardCharsets.UTF_8)));
                        break;
                    default:
                        json(ex, 404, "{\"error\":\"not found\"}");
                }
            }
        };
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    /**
     * Filled from the /items entries by field name.
     */
    public static class Item {
        public String name;
        public int n;
    }

    @RequestMethod(RequestMethod.Type.GET)
    static class Get extends Request {
        @RequestUrl
        final String url;
        /**
         * The value has a space and an ampersand, so it must be encoded to arrive as one
         * parameter; the echo shows it decoded back to "a b&c".
         */
        @RequestParam("q")
        final String query = "a b&c";
        @RequestParam
        final Integer page = 2;
        /**
         * A null parameter is left out of the query; the echo holds only x, q and page.
         */
        @RequestParam
        final String unset = null;
        /**
         * This field is null; the echoed header is just ["t1"], which comes from token().
         */
        @RequestHeader("X-Token")
        final List<String> tokens = null;

        Get(String url) {
            this.url = url;
        }

        @RequestHeader("X-Token")
        String token() {
            return "t1";
        }

        @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
        JSONObject ok(JSONObject body) {
            return body;
        }

        @ResponseHandle(ResponseHandle.Type.FAILED)
        String failed(String body) {
            return "failed: " + body;
        }
    }

    @Test
    void getSendsParamsAndHeadersAfterAnExistingQuery() {
        // The URL already carries ?x=1, and the annotated parameters are added after it, so all
        // three appear in the echoed query.
        JSONObject echo = new Get(server.url() + "/echo?x=1").execute().result(JSONObject.class).first();
        assertEquals("GET", echo.getString("method"));
        // Query values arrive as text, so page is compared as "2".
        assertEquals(JSONObject.parseObject("{\"x\":\"1\",\"q\":\"a b&c\",\"page\":\"2\"}"), echo.getJSONObject("query"));
        assertEquals(Arrays.asList("t1"), echo.getJSONArray("token").toJavaList(String.class));
    }

    /**
     * Snake case on the value class turns userName and itemCount into user_name and item_count in
     * the JSON body.
     */
    @NamingStrategy(PropertyNamingStrategy.SnakeCase)
    public static class Payload {
        public String userName = "Tom";
        public int itemCount = 3;
    }

    public static class Echo {
        public String method;
        public String type;
        public String body;
    }

    @RequestMethod(RequestMethod.Type.POST)
    @RequestProtocol(RequestProtocol.Type.HTTP)
    @RequestPath("echo")
    static class Post extends RequestTemplate.JsonBody {
        @RequestBody
        final Payload payload = new Payload();

        @RequestDomain
        String domain() {
            return "127.0.0.1:" + server.port();
        }

        @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
        Echo on(Echo echo) {
            return echo;
        }
    }

    @Test
    void postSendsJsonBodyNamedByTheValueClass() {
        Echo echo = new Post().execute().result(Echo.class).first();
        assertEquals("POST", echo.method);
        assertEquals("application/json; charset=utf-8", echo.type);
        assertEquals(JSON.parseObject("{\"user_name\":\"Tom\",\"item_count\":3}"), JSON.parseObject(echo.body));
    }

    @RequestMethod(RequestMethod.Type.GET)
    static class Handlers extends Request {
        @RequestUrl
        final String url;

        Handlers(String url) {
            this.url = url;
        }

        /**
         * The 200 body is parsed as a list of Item through listType and handed to the handler.
         */
        @ResponseHandle(value = ResponseHandle.Type.SUCCEEDED, listType = Item.class)
        List<Item> items(List<Item> items) {
            return items;
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        @ResponseHandle(value = ResponseHandle.Type.SUCCEEDED, listType = Item.class)
        Item[] rawItems(List items) {
            // Returning an array lets the test find this result by the type Item[].class.
            return (Item[]) items.toArray(new Item[0]);
        }

        /**
         * ANY runs for every status, so code() gives an Integer result for both 200 and 404.
         */
        @ResponseHandle(ResponseHandle.Type.ANY)
        Integer code(Response response) {
            return response.code;
        }

        @ResponseHandle(ResponseHandle.Type.CLIENT_ERROR)
        String clientError(String body) {
            return "client error " + body;
        }
    }

    @Test
    void handlersRunByStatusAndTheirResultsAreCollected() {
        Response ok = new Handlers(server.url() + "/items").execute();
        // Results are looked up by type, so Integer.class picks code()'s 200.
        assertEquals(200, ok.result(Integer.class).first());
        List<Item> items = ok.listResult(Item.class).first();
        assertEquals("b", items.get(1).name);
        assertEquals(2, items.get(1).n);
        assertEquals(2, ok.result(Item[].class).first().length);
        // No String handler runs on a 200, because clientError is only for client errors, so
        // first() is null.
        assertNull(ok.result(String.class).first());

        Response missing = new Handlers(server.url() + "/nothing").execute();
        assertEquals(404, missing.code);
        // For 404 the SUCCEEDED handlers are skipped, so there is no list result.
        assertTrue(missing.listResult(Item.class).isEmpty());
        // copying the results into a collection goes through toArray
        assertEquals(Arrays.asList("client error {\"error\":\"not found\"}"), new ArrayList<>(missing.result(String.class)));
        // The 404 gives exactly one Integer, from code().
        assertEquals(Arrays.asList(404), new ArrayList<>(missing.result(Integer.class)));
    }

    /**
     * One retry after the first attempt, with no wait between them.
     */
    @RetryConfig(count = 1, waitTime = 0, keepSilence = true)
    @RequestMethod(RequestMethod.Type.GET)
    static class Flaky extends Request {
        final List<String> urls;
        int calls;

        Flaky(String... urls) {
            this.urls = Arrays.asList(urls);
        }

        /**
         * The URL is requested on every attempt and calls moves to the next entry, so the retry
         * can go to a different address.
         */
        @RequestUrl
        String url() {
            return urls.get(calls++);
        }

        @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
        JSONObject ok(JSONObject body) {
            return body;
        }
    }

    @Test
    void retriesARefusedConnection() throws Exception {
        String refused;
        // The socket is closed as soon as its port is known, so connecting there afterwards is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            refused = "http://127.0.0.1:" + socket.getLocalPort() + "/echo";
        }
        Flaky flaky = new Flaky(refused, server.url() + "/echo");
        // The first attempt is refused and the retry reaches /echo, so url() ran twice.
        assertEquals("GET", flaky.execute().result(JSONObject.class).first().getString("method"));
        assertEquals(2, flaky.calls);

        Flaky down = new Flaky(refused, refused);
        // When both addresses refuse, the single retry also fails and the ConnectException reaches
        // the caller.
        assertThrows(ConnectException.class, down::execute);
        assertEquals(2, down.calls);
    }

    @RequestMethod(RequestMethod.Type.GET)
    static class Download extends Request {
        @RequestUrl
        final String url;

        Download(String url) {
            this.url = url;
        }
    }

    @Test
    void downloadWritesTheDecodedBody(@TempDir File dir) throws Exception {
        // The folder sub does not exist yet, so download must create the parent directory.
        File out = new File(dir, "sub/file.txt");
        assertTrue(new Download(server.url() + "/file").execute().download(out));
        assertEquals(TEXT, new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));

        // A 404 download reports false.
        assertFalse(new Download(server.url() + "/nothing").execute().download(new File(dir, "missing.txt")));
        // an error answer leaves a file already there as it was
        assertFalse(new Download(server.url() + "/nothing").execute().download(out));
        assertEquals(TEXT, new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }
}
