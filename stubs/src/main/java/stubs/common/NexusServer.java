package stubs.common;

import com.sun.net.httpserver.HttpExchange;
import stubs.StubServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a Maven repository on a Nexus server, as 005_common's ComprJavaArchiveForMavenNexus
 * deploys to it: PUT stores the request body under its path (basic authentication with the given
 * user and password, else 401), GET (or HEAD) gives the stored bytes back, or 404. Kept in memory.
 * Start: java -cp stubs/target/classes stubs.common.NexusServer 8081 [user password]
 */
public class NexusServer extends StubServer {
    private final String auth;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public NexusServer(int port, String user, String password) throws IOException {
        super(port);
        auth = "Basic " + Base64.getEncoder().encodeToString((user + ':' + password).getBytes(StandardCharsets.UTF_8));
    }

    /** The bytes stored under a path, or null. */
    public byte[] file(String path) {
        return files.get(path);
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if ("PUT".equals(ex.getRequestMethod())) {
            if (!auth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                send(ex, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // Stores under any path, even one naming no repository; Nexus answers such paths with
            // 404.
            files.put(path, body(ex));
            send(ex, 201, null, null);
        } else {
            byte[] data = files.get(path);
            send(ex, data == null ? 404 : 200, "application/octet-stream", data);
        }
    }

    public static void main(String[] args) throws IOException {
        NexusServer s = new NexusServer(Integer.parseInt(args[0]), args.length > 2 ? args[1] : "deploy", args.length > 2 ? args[2] : "deploy");
        System.out.println("Maven repository stand-in on " + s.url() + "/repository/releases");
    }
}
