/*
 * Runs the launcher as a separate Java process and checks, through the stub, which log lines reach
 * the log store and that /server/exit ends the process with status 0. The setup follows a fixed
 * order. First the stub is bound for HTTPS on a loopback address. Then the trust store, a hosts
 * file pointing the log hosts at that address and an env_config.ini pointing every service at the
 * stub are written into a temporary folder, and a free port is picked. Only after that is the
 * process started in that folder and polled until it answers. The finally block kills the process
 * whatever the outcome.
 */
package com.obranex.launcher;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.launcher.LauncherStub;

/**
 * The launcher started as its own program (its logback.xml, not the tests' one), as the README starts it:
 * log shipping to the log-store stand-in (fixed HTTPS hosts mapped to loopback with -Djdk.net.hosts.file,
 * its certificate trusted with -Djavax.net.ssl.trustStore) and POST /server/exit ending the program.
 */
class LauncherProcessTest {

    /**
     * The hosts file maps these host names onto the stub's loopback address, so the launcher's
     * fixed HTTPS log hosts reach the stub.
     */
    private static final String LOG_HOSTS = "pre-api.service-a.example api.service-a.example mw-api.service-b.example";

    @Test
    void logLinesReachTheLogStoreAndExitEndsTheProgram(@TempDir Path dir) throws Exception {
        // Port 0 lets the system choose a free port for the stub.
        try (LauncherStub stub = new LauncherStub(0)) {
            String address = serveLogStore(stub);
            Path trustStore = dir.resolve("log-store.p12");
            // The trust store is copied out of the classpath into a file, because the trustStore
            // property takes a file path.
            try (InputStream in = LauncherStub.class.getResourceAsStream("/stubs/launcher/log-store.p12")) {
                Files.copy(in, trustStore);
            }
            // With jdk.net.hosts.file set, the child JVM resolves only the names in this file, so
            // localhost has to be listed as well.
            Files.write(dir.resolve("hosts"), ("127.0.0.1 localhost\n" + address + " " + LOG_HOSTS + "\n").getBytes(StandardCharsets.UTF_8));
            // Every service key points at the stub. The two app keys become the path segments of
            // event-tracking requests, as the log_main assertion below shows.
            Files.write(dir.resolve("env_config.ini"), ("[oversea_test]\n" + Stream.of("resourceManage", "taiResource", "player",
                    "editorGateway", "pandoraLog", "sso", "login", "p12").map(k -> k + " = " + stub.url()).collect(Collectors.joining("\n"))
                    + "\neditorSpaceAppKey = cDEwMDM4\ngameSpaceAppKey = cDEwMDQ1\n").getBytes(StandardCharsets.UTF_8));
            // The port is found by binding a socket and closing it again, and the launcher is then
            // told to use it.
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            // the program's own classpath: without test-classes, whose logback-test.xml would win over logback.xml
            String classpath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                    .filter(entry -> !entry.endsWith("test-classes")).collect(Collectors.joining(File.pathSeparator));
            // user.home and the working folder are both the temporary folder, so the child's home
            // files and env_config.ini are kept apart from those of the tests' shared launcher.
            // Output and errors both go to launcher.log, which awaitStart prints on failure.
            Process launcher = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Duser.home=" + dir, "-Dserver.port=" + port,
                    "-Djdk.net.hosts.file=" + dir.resolve("hosts"), "-Djavax.net.ssl.trustStore=" + trustStore,
                    "-Djavax.net.ssl.trustStorePassword=changeit", "-cp", classpath, BootStrapApplication.class.getName())
                    .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("launcher.log").toFile()).start();
            try {
                String base = "http://127.0.0.1:" + port;
                // Returns once /ping answers, and fails with the log if the process dies or 90 s
                // pass.
                awaitStart(launcher, base + "/ping", dir);

                assertThat(send(base + "/hello?name=l21-ann", null)).contains("Hello l21-ann!");
                assertThat(send(base + "/hi", "{\"name\":\"l21-bo\"}")).contains("Hello l21-bo!");
                send(base + "/common-conf/api/v1/editor-version/listEditorVersion", null);
                send(base + "/post/eventTrac/message", "{\"appKey\":\"editorSpaceAppKey\",\"data\":{\"kind\":\"l21\"}}");
                // Event tracking with editorSpaceAppKey must reach the stub under the value of
                // that key.
                assertThat(stub.received).anySatisfy(r -> assertThat(r).startsWith("POST /cDEwMDM4/log_main ").contains("\"l21\""));

                // The JSON of each recorded log-store request starts at the first brace after the
                // request line.
                List<JSONObject> logs = stub.received.stream().filter(r -> r.startsWith("POST /launcher/log/store "))
                        .map(r -> JSON.parseObject(r.substring(r.indexOf('{')))).collect(Collectors.toList());
                List<String> lines = logs.stream().map(l -> l.getString("message")).collect(Collectors.toList());
                assertThat(logs).allSatisfy(l -> {
                    assertThat(l.getString("businessName")).isEqualTo("s");
                    assertThat(l.getString("deviceId")).isNotBlank();
                    // Every shipped line carries the same session as the first one.
                    assertThat(l.getString("session")).isEqualTo(logs.get(0).getString("session"));
                });
                // the controller's own line, and requests/responses with their bodies (WebLoggingFilter)
                assertThat(lines).anySatisfy(l -> assertThat(l).contains("[INFO]").endsWith(" l21-ann"));
                assertThat(lines).anySatisfy(l -> assertThat(l).contains("WebLoggingFilter.doFilterInternal(", "Request  [POST] | /hi |").endsWith("Request: {\"name\":\"l21-bo\"}"));
                assertThat(lines).anySatisfy(l -> assertThat(l).contains("Response [GET] | /hello |").contains("Hello l21-ann!"));
                // remote calls (CustomRemoteLoggingInterceptor)
                assertThat(lines).anySatisfy(l -> assertThat(l)
                        .contains("Remote Request [GET] | " + stub.url() + "/common-conf/api/v1/editor-version/listEditorVersion"));
                assertThat(lines).anySatisfy(l -> assertThat(l).contains("Remote Response data [GET]").contains("\"rnLink\""));
                // UrlFilter drops the lines naming event tracking and its remote path
                assertThat(lines).noneMatch(l -> l.contains("/post/eventTrac/message") || l.contains("log_main"));

                // The exit answer arrives before the process ends, so the test then waits up to 20
                // s for the process to finish.
                assertThat(send(base + "/server/exit", "")).contains("\"code\":200");
                assertThat(launcher.waitFor(20, TimeUnit.SECONDS)).as("launcher ended").isTrue();
                assertThat(launcher.exitValue()).isZero();
            } finally {
                // Kills the process if it is still running, for example after a failed assertion;
                // after a normal exit this has no effect.
                launcher.destroyForcibly();
            }
        }
    }

    /**
     * Serves the stand-in over HTTPS on port 443 of the first free loopback address; returns that address.
     */
    private static String serveLogStore(LauncherStub stub) throws Exception {
        for (int i = 1; i < 10; i++) {
            try {
                stub.https("127.0.0." + i, 443);
                return "127.0.0." + i;
            } catch (BindException busy) {
                // another stand-in has it
            }
        }
        // Reached when all nine addresses failed to bind.
        throw new AssertionError("no loopback address with a free port 443 (binding it needs root)");
    }

    private static void awaitStart(Process launcher, String ping, Path dir) throws Exception {
        // Polls every 200 ms for up to 90 s while the process is alive. A ConnectException only
        // means nothing is listening yet, and any other error ends the test at once.
        long end = System.currentTimeMillis() + 90_000;
        while (System.currentTimeMillis() < end && launcher.isAlive()) {
            try {
                send(ping, null);
                return;
            } catch (ConnectException notYet) {
                Thread.sleep(200);
            }
        }
        // Reached on timeout or when the process has died, and the log shows why it did not start.
        throw new AssertionError("launcher did not start:\n" + new String(Files.readAllBytes(dir.resolve("launcher.log")), StandardCharsets.UTF_8));
    }

    private static String send(String url, String json) throws IOException, InterruptedException {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url));
        // A null body sends a GET. Any other body, even an empty one, goes as a JSON POST, which
        // is how /server/exit is called.
        if (json != null) {
            request.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json));
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }
}
