/*
 * Keeps objects in memory keyed by the request path ("/bucket/key"); each response gets a random
 * x-oss-request-id, and the ETag is the quoted uppercase hex MD5 of the bytes. No signature or
 * request header is checked, unlike OSS, and methods other than PUT, GET, HEAD and DELETE get 405.
 */
package stubs.oss;

import com.sun.net.httpserver.HttpExchange;
import stubs.StubServer;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for an Aliyun OSS object store, addressed path-style (http://127.0.0.1:port/bucket/key),
 * as the aliyun-sdk-oss client does for an IP endpoint. Objects are kept in memory: PUT stores the
 * body, GET and HEAD return it, DELETE removes it; a missing object gets OSS's NoSuchKey error.
 * Start: java -cp "stubs/target/classes:$(cat stubs/target/cp.txt)" stubs.oss.OssStub 8183
 */
public class OssStub extends StubServer {
    /** "/bucket/key" -> object bytes. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public OssStub(int port) throws IOException {
        super(port);
    }

    public byte[] object(String bucket, String key) {
        return objects.get("/" + bucket + "/" + key);
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        ex.getResponseHeaders().set("x-oss-request-id", requestId);
        switch (ex.getRequestMethod()) {
            case "PUT": {
                byte[] data = body(ex);
                objects.put(path, data);
                ex.getResponseHeaders().set("ETag", etag(data));
                send(ex, 200, null, null);
                return;
            }
            case "GET":
            case "HEAD": {
                byte[] data = objects.get(path);
                if (data == null) {
                    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
                            + "<Message>The specified key does not exist.</Message><RequestId>" + requestId
                            + "</RequestId><HostId>127.0.0.1</HostId></Error>";
                    send(ex, 404, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                ex.getResponseHeaders().set("ETag", etag(data));
                if ("HEAD".equals(ex.getRequestMethod())) {
                    ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
                }
                send(ex, 200, "application/octet-stream", data);
                return;
            }
            case "DELETE":
                objects.remove(path);
                send(ex, 204, null, null);
                return;
            default:
                send(ex, 405, null, null);
        }
    }

    private static String etag(byte[] data) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
        return "\"" + String.format("%032X", new BigInteger(1, md5)) + "\"";
    }

    public static void main(String[] args) throws IOException {
        OssStub stub = new OssStub(Integer.parseInt(args[0]));
        System.out.println("OSS stand-in on " + stub.url());
    }
}
