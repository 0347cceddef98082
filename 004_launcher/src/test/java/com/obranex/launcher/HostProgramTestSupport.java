package com.obranex.launcher;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obranex.launcher.websocket.WebSocketServer;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Host programs for the job tests: the stand-ins of stubs/launcher-bin (on the tests' PATH, see the pom)
 * copied to the paths the launcher computes, and waiting for what they or the launcher do in the background.
 */
abstract class HostProgramTestSupport extends JobTestSupport {

    static final Path STAND_INS = Stream.of(System.getenv("PATH").split(File.pathSeparator)).map(Paths::get)
            .filter(dir -> Files.exists(dir.resolve("host-program"))).findFirst().orElseThrow();

    /**
     * The editor/game stand-in at {@code target}; it writes its arguments to "{@code target}.args".
     */
    static Path hostProgram(Path target) throws Exception {
        Files.createDirectories(target.getParent());
        return Files.copy(STAND_INS.resolve("host-program"), target, StandardCopyOption.COPY_ATTRIBUTES);
    }

    static List<String> arguments(Path hostProgram) throws Exception {
        Path args = hostProgram.resolveSibling(hostProgram.getFileName() + ".args");
        await(() -> Files.exists(args));
        return Files.readAllLines(args, StandardCharsets.UTF_8);
    }

    /**
     * The game's side of ws://…/communication/game: sends a message, returns the launcher's answer.
     */
    static final class Game implements WebSocket.Listener, AutoCloseable {
        private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        private final StringBuilder part = new StringBuilder();
        private final WebSocket socket;

        Game() throws InterruptedException {
            socket = HttpClient.newHttpClient().newWebSocketBuilder()
                    .buildAsync(URI.create("ws://127.0.0.1:" + PORT + "/communication/game"), this).join();
            while (!WebSocketServer.sendToOne("game", "registered")) {
                Thread.sleep(20);
            }
            assertThat(answers.poll(10, TimeUnit.SECONDS)).isEqualTo("registered");
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            part.append(data);
            if (last) {
                answers.add(part.toString());
                part.setLength(0);
            }
            webSocket.request(1);
            return null;
        }

        JSONObject ask(String action, int messageId, JSONObject data) throws InterruptedException {
            socket.sendText(new JSONObject().fluentPut("action", action).fluentPut("messageId", messageId)
                    .fluentPut("data", data).toJSONString(), true).join();
            String answer = answers.poll(15, TimeUnit.SECONDS);
            assertThat(answer).as("answer to message " + messageId).isNotNull();
            JSONObject json = JSON.parseObject(answer);
            assertThat(json.getInteger("messageId")).isEqualTo(messageId);
            return json.getJSONObject("data");
        }

        /**
         * Returns once the launcher has dropped the game, so a later game client is not dropped instead.
         */
        @Override
        public void close() throws InterruptedException {
            int clients = WebSocketServer.getClientNumber();
            socket.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
            for (int i = 0; i < 250 && WebSocketServer.getClientNumber() >= clients; i++) {
                Thread.sleep(20);
            }
        }
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.call()) {
            assertThat(System.currentTimeMillis()).as("waited 15 s").isLessThan(end);
            Thread.sleep(100);
        }
    }
}
