/*
 * Tests a logger that writes each record to files on disk and uploads records in batches to a log
 * server, and stores the full text of an oversized message as an object in a separate store. The
 * before-all hook starts both servers on free ports and registers the MDC fields the log server
 * accepts. It also writes the properties file that configures the logger; this must happen before
 * any test creates a logger. Every logger made through SmithLoggerFactory here shares the one
 * context for the configured domain, which the after-all hook destroys. Uploads run in the
 * background, so assertions on server records poll with a 20 second deadline.
 */
package com.obranex.lib.smith.log;

import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.log.config.LogConfigManager;
import com.obranex.lib.smith.log.core.InnerSmithLoggerFactory;
import com.obranex.lib.smith.log.core.LoggerContext;
import com.obranex.lib.smith.log.mdc.SmithMDC;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.logserver.LogServerStub;
import stubs.oss.OssStub;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SmithLoggerTest {
    @TempDir
    static Path dir;
    static OssStub oss;
    static LogServerStub server;
    static File config;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the operating system choose a free port, which url() then reports.
        oss = new OssStub(0);
        // The log server is given the object store's URL; the big record's text is later read back
        // from that store.
        server = new LogServerStub(0, oss.url());
        // Only registered fields are accepted by the server; userId is registered as a number,
        // which is why the first test finds 42 as a JSON number rather than a string.
        server.fields.put("userId", LogServerStub.NUMBER);
        server.fields.put("scene", LogServerStub.STRING);
        // LogConfigManager reads /smith-log.properties from the class path once, on first use.
        config = new File(new File(SmithLoggerTest.class.getResource("/").toURI()), "smith-log.properties");
        // max_msg_size=1KB makes the 2000-character warning in the first test oversized, and
        // log_folder_path puts the local files under the temp directory.
        Files.writeString(config.toPath(), "url=" + server.url() + "\nis_upload=true\nlog_folder_path=" + dir.resolve("logs")
                + "\nmax_msg_size=1KB\napp_name=smith-test\ntimeout_retry_limit=1\n");
    }

    @AfterAll
    static void stop() {
        // Destroys the shared context before the servers it uploads to are closed, then removes
        // the properties file from the class path root.
        InnerSmithLoggerFactory.getLoggerContext(LogConfigManager.getDomain()).destroy();
        config.delete();
        server.close();
        oss.close();
    }

    /** Records go to the mapped-file store and, in batches, to the log server; a big one goes to OSS. */
    @Test
    void storesUploadsAndSendsBigLogsToOss() throws Exception {
        // The logger name becomes the record's className and appears after the level in each
        // stored line.
        SmithLogger log = new SmithLoggerFactory().getLogger("smith-test");
        // Each {} is replaced in order by the next argument, and a null argument prints as "null":
        // "a{} b{}" with (null, 5) gives "anull b5".
        assertEquals("anull b5", log.toLogInfo("a{} b{}", null, 5));
        // These MDC entries travel with the following records as fields, so the hello record
        // carries two fields.
        SmithMDC.put("userId", "42");
        SmithMDC.put("scene", "login");
        log.info("hello {}", "smith");
        // 2000 characters is over the 1KB limit set in the properties file.
        String big = "x".repeat(2000);
        log.warn("big {}", big);

        // The oversized record reaches the server with its unformatted template "big {}" as body,
        // so the loop waits for that body rather than the full text.
        long end = System.currentTimeMillis() + 20_000;
        while (!bodies().containsAll(List.of("hello smith", "big {}")) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        // The merge function keeps the first record when two records share a body, so toMap does
        // not throw on duplicates.
        Map<String, JSONObject> byBody = server.records.stream().collect(Collectors.toMap(r -> r.getString("body"), r -> r, (a, b) -> a));
        JSONObject hello = byBody.get("hello smith");
        // For an info record the server gets level 4, and type 1 marks a record whose text is
        // inline; the oversized one below has type 2.
        assertEquals(4, hello.getIntValue("level"));
        assertEquals(1, hello.getIntValue("type"));
        assertEquals("smith-test", hello.getString("className"));
        assertEquals(2, hello.getJSONArray("fields").size());
        assertTrue(hello.getJSONArray("fields").toString().contains("\"value\":42"));

        JSONObject bigRecord = byBody.get("big {}");
        assertEquals(2, bigRecord.getIntValue("type"));
        String reqId = bigRecord.getString("reqId");
        // The object key nests the request id under its first three characters: reqId "abc9" gives
        // "log/a/b/c/abc9" in bucket "smith-log".
        String key = "log/" + reqId.charAt(0) + "/" + reqId.charAt(1) + "/" + reqId.charAt(2) + "/" + reqId;
        assertEquals("big " + big, new String(oss.object("smith-log", key), StandardCharsets.UTF_8));

        String stored;
        // Files.walk holds the directory open until its stream is closed, hence the
        // try-with-resources; every regular file under logs is concatenated.
        try (Stream<Path> files = Files.walk(dir.resolve("logs"))) {
            stored = files.filter(Files::isRegularFile).map(SmithLoggerTest::read).collect(Collectors.joining());
        }
        // (?s) lets . match line breaks, so the pattern finds the stored line anywhere in the text
        // of all log files.
        assertTrue(stored.matches("(?s).*] INFO smith-test fields:\\{[^}]*userId=42[^}]*} - hello smith\n.*"), stored);
        // The local store keeps the full 2000-character message, unlike the server record.
        assertTrue(stored.contains("} - big " + big + "\n"), stored);
    }

    /** A record the server rejects is queued again and sent by a later flush; an unregistered field drops it. */
    @Test
    void rejectedRecordsAreResentAndUnregisteredFieldsDropped() throws Exception {
        SmithLogger log = new SmithLoggerFactory().getLogger("resend");
        // A record is logged before the context is fetched, so the context for the domain already
        // exists on the next line.
        log.info("warm up");
        LoggerContext context = InnerSmithLoggerFactory.getLoggerContext(LogConfigManager.getDomain());
        server.fields.remove("scene");
        // The MDC entries are set on a separate thread; by the second record that thread holds
        // scene=shop and other=x.
        Thread thread = new Thread(() -> {
            SmithMDC.put("scene", "shop");
            log.info("first try");
            SmithMDC.put("other", "x");
            log.info("never sent");
        });
        thread.start();
        // join guarantees both records have been logged before the upload task runs.
        thread.join();

        // Running the timer task directly performs one upload pass on this thread, so the
        // rejection is visible right after it returns.
        context.getLogTimerTask().run();
        assertFalse(bodies().contains("first try"));
        // With scene registered again, later passes can deliver the queued record; each loop turn
        // runs one more pass.
        server.fields.put("scene", LogServerStub.STRING);
        long end = System.currentTimeMillis() + 20_000;
        while (!bodies().contains("first try") && System.currentTimeMillis() < end) {
            context.getLogTimerTask().run();
            Thread.sleep(100);
        }
        assertTrue(bodies().contains("first try"));
        // other is still unregistered, so registering scene does not bring this record through.
        assertFalse(bodies().contains("never sent"));
    }

    /** Without the log server the context still starts; records are kept out of the upload queue. */
    @Test
    void anUnreachableServerLeavesTheLoggerLocal() throws Exception {
        int port;
        // Binding port 0 and closing the socket right away yields a port on which nothing listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // This context is built directly with the unreachable URL and is separate from the shared
        // one used by the other tests.
        LoggerContext context = new LoggerContext("http://127.0.0.1:" + port);
        try {
            context.createLogger().textInfoLog("offline", "smith-test", System.currentTimeMillis());
            // pop() returns what is waiting for upload; it is empty although a record was just
            // logged.
            assertTrue(context.getLogBuffer().pop().isEmpty());
        } finally {
            // finally destroys the extra context even when the assertion fails.
            context.destroy();
        }
    }

    /**
     * Takes a fresh snapshot of the server's received bodies on every call, which the polling
     * loops rely on.
     */
    static List<String> bodies() {
        return server.records.stream().map(r -> r.getString("body")).collect(Collectors.toList());
    }

    /**
     * Turns the checked exception of Files.readString into an unchecked one so the method can
     * serve as a stream map function.
     */
    static String read(Path p) {
        try {
            return Files.readString(p);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
