/*
 * Reserves a loopback port by briefly binding it, writes a mosquitto configuration for that port,
 * then launches and kills the broker process on demand. start blocks until a TCP connect to the
 * port succeeds, so a test can publish right after it returns; stop followed by start restarts on
 * the same port.
 */
package top.dorlavel.wrench;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs Debian's mosquitto broker (the real one, installed by .ci/run) on a free
 * loopback port in a process the test owns, so a test can stop and start it.
 */
final class TestBroker {

    final int port;
    private final Path conf;
    private Process process;

    TestBroker() throws IOException {
        // Port 0 asks the system for a free port, read back before the socket is closed.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        conf = Files.createTempFile("mosquitto", ".conf");
        // The temporary configuration is removed when the JVM exits.
        conf.toFile().deleteOnExit();
        Files.writeString(conf, "listener " + port + " 127.0.0.1\nallow_anonymous true\n");
    }

    void start() throws Exception {
        // Uses the fixed system path when it is executable, else looks mosquitto up on the PATH.
        String binary = Files.isExecutable(Path.of("/usr/sbin/mosquitto")) ? "/usr/sbin/mosquitto" : "mosquitto";
        process = new ProcessBuilder(binary, "-c", conf.toString())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Up to 100 attempts, each a connect with a 200 ms timeout and then a 50 ms sleep on
        // failure, so roughly 25 s at most.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
                return;
            } catch (IOException notYet) {
                // A dead process will never listen, so fail with its exit code instead of waiting
                // out the retries.
                if (!process.isAlive()) {
                    throw new IllegalStateException("mosquitto exited with " + process.exitValue());
                }
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("mosquitto did not listen on " + port);
    }

    void stop() throws InterruptedException {
        // Does nothing when start was never called.
        if (process != null) {
            process.destroy();
            // Waits up to 10 s for the process to end so a later start can bind the same port.
            process.waitFor(10, TimeUnit.SECONDS);
        }
    }
}
