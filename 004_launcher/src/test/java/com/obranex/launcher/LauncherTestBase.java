/*
 * Sets up everything the launcher reads at start in a static block that runs when the class loads,
 * before Spring builds the shared context: the user home, the SQLite folder, the stub,
 * env_config.ini in the working folder and the port. The DynamicPropertySource method then passes
 * PORT to Spring as server.port, and get() sends requests to that port.
 */
package com.obranex.launcher;

import com.obranex.lib.smith.sqlite.SqliteDB;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import stubs.launcher.LauncherStub;

/**
 * The launcher started once for all test classes (one Spring context: a second one in this JVM
 * could not take ~/file.lock): user home and SQLite in a temporary folder, remote services on the
 * stand-in {@link LauncherStub}, named in the env_config.ini written to the working folder.
 */
@SpringBootTest(classes = BootStrapApplication.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public abstract class LauncherTestBase {

    /**
     * All are set once in the static block and shared by every subclass and test.
     */
    protected static final Path HOME;
    protected static final LauncherStub STUB;
    protected static final int PORT;
    /** A free port, nothing listening: env "replay" of env_config.ini has resourceManage there (see RequestReplayJobTest). */
    protected static final int REPLAY_PORT;

    static {
        try {
            HOME = Files.createTempDirectory("launcher-home");
            // The home is set before the context starts, so the launcher's files under the home
            // folder land in the temporary folder.
            System.setProperty("user.home", HOME.toString());
            // The SQLite database folder is pointed at .pgedb inside the same temporary home.
            SqliteDB.dir = HOME.resolve(".pgedb").toFile();
            STUB = new LauncherStub(0);
            try (ServerSocket socket = new ServerSocket(0)) {
                REPLAY_PORT = socket.getLocalPort();
            }
            // Each key of the oversea_test section points at the stub, so remote calls to these
            // services land there for received() to inspect.
            String keys = Stream.of("resourceManage", "taiResource", "player", "editorGateway", "pandoraLog", "pandoraAb",
                            "logStore", "sso", "login", "p12")
                    .map(key -> key + " = " + STUB.url())
                    .collect(Collectors.joining("\n"));
            // The file is written relative to the working folder. The oversea_replay section
            // points resourceManage at REPLAY_PORT, where nothing listens.
            Files.write(Paths.get("env_config.ini"), ("[oversea_test]\n" + keys
                    + "\ngameWebUrl = " + STUB.url() + "/web/game/\neditorWebUrl = " + STUB.url() + "/web/editor/"
                    + "\ngameDetailUrl = " + STUB.url() + "/web/game/detail\nprofileWebUrl = " + STUB.url() + "/web/profile"
                    + "\neditorSpaceAppKey = cDEwMDM4\ngameSpaceAppKey = cDEwMDQ1\n"
                    + "[oversea_replay]\nresourceManage = http://127.0.0.1:" + REPLAY_PORT + "\n").getBytes(StandardCharsets.UTF_8));
            try (ServerSocket socket = new ServerSocket(0)) {
                // The port is freed again when the try ends, so Spring can bind it as server.port.
                PORT = socket.getLocalPort();
            }
        } catch (IOException e) {
            // A static initializer cannot throw checked exceptions, so the IOException is wrapped,
            // and the class then fails to load.
            throw new UncheckedIOException(e);
        }
    }

    @DynamicPropertySource
    static void launcherPort(DynamicPropertyRegistry registry) {
        // The supplier is read when the context starts, and PORT is set by then because the static
        // block ran at class load.
        registry.add("server.port", () -> PORT);
    }

    protected static HttpResponse<String> get(String path) throws IOException, InterruptedException {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + PORT + path)).build(),
                HttpResponse.BodyHandlers.ofString());
    }
}
