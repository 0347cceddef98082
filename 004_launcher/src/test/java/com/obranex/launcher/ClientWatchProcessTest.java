/*
 * Runs the launcher in a separate JVM and checks that its client watch keeps it alive while a
 * lock-holding client runs and ends it after the client exits. The test writes an env_config.ini
 * that points every service at a LauncherStub and starts the client from its Java source in a temp
 * folder. It waits for the client's first line, starts the launcher with that folder as working
 * folder and user.home, and polls /ping until it answers. It then closes the client's input and
 * expects both processes to end, the launcher with code 0 and its exit message logged.
 */
package com.obranex.launcher;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import stubs.launcher.LauncherStub;

/**
 * Client watch: started with a program argument, the launcher (its own process) runs while the client
 * stand-in (stubs/launcher-bin/MyAppLockClient.java) holds myapp.lock in its working folder, and ends once the
 * client has ended.
 */
class ClientWatchProcessTest {

    @Test
    @Timeout(180)
    void launcherEndsAfterTheClient(@TempDir Path dir) throws Exception {
        // The client source is looked up in the PATH directories, and orElseThrow fails the test
        // when none of them holds it.
        Path standIns = Stream.of(System.getenv("PATH").split(File.pathSeparator)).map(Paths::get)
                .filter(d -> Files.exists(d.resolve("MyAppLockClient.java"))).findFirst().orElseThrow();
        // The java binary of the JVM running the test, used for the client (run straight from its
        // .java source) and for the launcher.
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        try (LauncherStub stub = new LauncherStub(0)) {
            Files.write(dir.resolve("env_config.ini"), ("[oversea_test]\n" + Stream.of("resourceManage", "taiResource", "player",
                    "editorGateway", "pandoraLog", "sso", "login", "p12").map(k -> k + " = " + stub.url()).collect(Collectors.joining("\n"))
                    + "\neditorSpaceAppKey = cDEwMDM4\ngameSpaceAppKey = cDEwMDQ1\n").getBytes(StandardCharsets.UTF_8));
            int port;
            // Opening a socket on port 0 gets a free port from the OS. The socket is closed again
            // so the launcher can bind that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Process client = new ProcessBuilder(java, standIns.resolve("MyAppLockClient.java").toString())
                    .directory(dir.toFile()).redirectErrorStream(true).start();
            Process launcher = null;
            try {
                // readLine blocks until the client prints, so the lock is held before the launcher
                // starts.
                assertThat(new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine())
                        .isEqualTo("holding myapp.lock");
                launcher = new ProcessBuilder(java, "-Duser.home=" + dir, "-cp", System.getProperty("java.class.path"),
                        BootStrapApplication.class.getName(), "--server.port=" + port)
                        .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("launcher.log").toFile()).start();
                String ping = "http://127.0.0.1:" + port + "/ping";
                // Startup may take up to 90 seconds, and each poll fails at once if the launcher
                // process has died.
                long end = System.currentTimeMillis() + 90_000;
                while (!answers(ping)) {
                    assertThat(launcher.isAlive() && System.currentTimeMillis() < end).as("launcher starting, see " + dir).isTrue();
                    Thread.sleep(200);
                }
                // the watch looks every second; the client holds the lock, so the launcher stays
                assertThat(launcher.waitFor(3, TimeUnit.SECONDS)).isFalse();
                assertThat(answers(ping)).isTrue();

                client.getOutputStream().close();
                assertThat(client.waitFor(10, TimeUnit.SECONDS)).isTrue();
                assertThat(launcher.waitFor(10, TimeUnit.SECONDS)).as("launcher ended").isTrue();
                assertThat(launcher.exitValue()).isZero();
                assertThat(new String(Files.readAllBytes(dir.resolve("launcher.log")), StandardCharsets.UTF_8))
                        .contains("client process is not alive, exit");
            } finally {
                // Runs even when an assertion fails, so neither JVM outlives the test.
                client.destroyForcibly();
                if (launcher != null) {
                    launcher.destroyForcibly();
                }
            }
        }
    }

    /**
     * True only when the body contains code 200. A ConnectException means nothing is listening yet
     * and counts as false, while other failures propagate.
     */
    private static boolean answers(String url) throws Exception {
        try {
            return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString())
                    .body().contains("\"code\":200");
        } catch (ConnectException notYet) {
            return false;
        }
    }
}
