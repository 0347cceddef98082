/*
 * Gives the job tests two ways to talk to the running launcher on PORT. The first is blocking HTTP
 * helpers that send GET or JSON POST requests and parse the body. The second is Client, a
 * websocket listener that builds whole text messages and queues them for next() to take. received
 * looks at what the stub recorded from an index that the caller takes before the action under
 * test, so requests from earlier tests in the same JVM are ignored.
 */
package com.obranex.launcher;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obranex.launcher.websocket.WebSocketServer;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * JSON over HTTP and websocket clients for the job tests, on the launcher of {@link LauncherTestBase}.
 */
abstract class JobTestSupport extends LauncherTestBase {

    static JSONObject getJson(String path) throws IOException, InterruptedException {
        return JSON.parseObject(get(path).body());
    }

    /**
     * Each call builds a new HttpClient and always sends the body with a JSON content type.
     */
    static HttpResponse<String> post(String path, String json) throws IOException, InterruptedException {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + PORT + path))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    static JSONObject postJson(String path, String json) throws IOException, InterruptedException {
        return JSON.parseObject(post(path, json).body());
    }

    /**
     * The requests the stand-in got since {@code from} (an index into its list) whose line starts with the prefix.
     */
    static List<String> received(int from, String prefix) {
        // subList covers only the range from the index up to the current size, so requests that
        // arrive after this call are not seen. from must not exceed the size of the list.
        return STUB.received.subList(from, STUB.received.size()).stream().filter(r -> r.startsWith(prefix))
                .collect(Collectors.toList());
    }

    /**
     * A client of ws://…/communication/{userId}; returns once the launcher has registered it.
     */
    static class Client implements WebSocket.Listener, AutoCloseable {
        private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        /**
         * Gathers the fragments of one text message until a frame marked last arrives.
         */
        private final StringBuilder part = new StringBuilder();
        final WebSocket socket;

        Client(String userId) throws InterruptedException {
            socket = HttpClient.newHttpClient().newWebSocketBuilder()
                    .buildAsync(URI.create("ws://127.0.0.1:" + PORT + "/communication/" + userId), this).join();
            // The socket can be open before the launcher has registered userId, so this retries a
            // marker every 20 ms until the launcher accepts it. The marker is then the first
            // queued message, and consuming it here means next() returns only later messages.
            while (!WebSocketServer.sendToOne(userId, "registered")) {
                Thread.sleep(20);
            }
            assertThat(next()).isEqualTo("registered");
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            part.append(data);
            if (last) {
                messages.add(part.toString());
                part.setLength(0);
            }
            // Requests one more message; without this request the listener would receive no
            // further messages after the first.
            webSocket.request(1);
            return null;
        }

        String next() throws InterruptedException {
            // Waits up to 15 s and fails the test if nothing arrived.
            String message = messages.poll(15, TimeUnit.SECONDS);
            assertThat(message).as("websocket message").isNotNull();
            return message;
        }

        /**
         * Returns once the launcher has dropped the client.
         */
        @Override
        public void close() throws InterruptedException {
            // Takes the client count before closing, then polls every 20 ms for up to 250 rounds
            // (about 5 s) until the count falls below it. It returns after the rounds even if the
            // count never drops.
            int clients = WebSocketServer.getClientNumber();
            socket.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
            for (int i = 0; i < 250 && WebSocketServer.getClientNumber() >= clients; i++) {
                Thread.sleep(20);
            }
        }
    }
}
