/*
 * Checks that a remote call the launcher cannot complete is stored in request_timeout and sent
 * again by the scheduled scan, and that the remote client's read timeout ends a stalled
 * connection. The first test takes the scanAndUpdate runnable from the registered fixed-rate tasks
 * so it can run a scan directly instead of waiting for the schedule. It then switches to an
 * environment whose resource port has no listener, and opens a LauncherStub on that port before
 * the last scan. Rows are read back through SqlService and kept only when their URL equals CALL.
 */
package com.obranex.launcher;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.obranex.launcher.configuration.RemoteConfig;
import com.obranex.launcher.entity.RequestTimeout;
import com.obranex.launcher.interceptor.CustomRemoteLoggingInterceptor;
import com.obranex.launcher.service.SqlService;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.scheduling.config.FixedRateTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.scheduling.support.ScheduledMethodRunnable;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;
import stubs.launcher.LauncherStub;

/**
 * A remote call that fails: replayed once, kept in request_timeout, sent again by the scheduled
 * RequestTimeoutListener.scanAndUpdate and marked once it succeeds.
 */
class RequestReplayJobTest extends HostProgramTestSupport {

    /**
     * The exact URL the launcher is expected to record for the pkg-l20 versions lookup; rows()
     * keeps only rows whose URL equals it, so a change in path case or query would leave rows()
     * empty.
     */
    private static final String CALL = "http://127.0.0.1:" + REPLAY_PORT + "/resource/Shipping/ListVersions?resourceKey=pkg-l20";

    @Resource
    private SqlService sqlService;

    @Resource
    private ScheduledTaskHolder scheduledTasks;

    @Test
    void failedCallIsKeptAndSentAgain() throws Exception {
        // The cast assumes each fixed-rate runnable is a ScheduledMethodRunnable; orElseThrow
        // fails the test if scanAndUpdate is not scheduled at a fixed rate.
        Runnable scan = scheduledTasks.getScheduledTasks().stream().map(task -> task.getTask())
                .filter(task -> task instanceof FixedRateTask)
                .map(task -> task.getRunnable())
                .filter(run -> ((ScheduledMethodRunnable) run).getMethod().getName().equals("scanAndUpdate"))
                .findFirst().orElseThrow();
        // env "replay": the resource service is on a port nothing listens on yet
        postJson("/application", "{\"environment\":\"replay\"}");
        try {
            // While the port is closed, the proxied lookup answers with an empty data array rather
            // than an error.
            assertThat(getJson("/resource/shipping/versions?name=pkg-l20").getJSONArray("data")).isEmpty();
            // the listener sends it once more; when that fails too, it is kept, with its query
            await(() -> rows(0).size() == 1);
            // The kept row is saved so its id can be compared with the row after the resend.
            RequestTimeout kept = rows(0).get(0);
            assertThat(kept.getMethod()).isEqualTo("GET");
            assertThat(kept.getResponseCode()).isEqualTo(500);
            // A scan while the service is still unreachable leaves the row unsent: there is still
            // exactly one status-0 row, not a second copy.
            scan.run();
            assertThat(rows(0)).hasSize(1);
            // a kept POST keeps its JSON body
            postJson("/mw/hotfix/common/api/versionDistribute", "{\"bizName\":\"biz-l20\"}");
            // The POST is matched on its body because rows() only sees rows with the GET URL.
            await(() -> sqlService.query(new RequestTimeout()).stream().anyMatch(row -> row.getBody().contains("biz-l20")));

            // The stub now listens on REPLAY_PORT, so the next scan reaches it; try-with-resources
            // closes it and frees the port again.
            try (LauncherStub service = new LauncherStub(REPLAY_PORT)) {
                scan.run();
                assertThat(service.received).anySatisfy(r -> assertThat(r)
                        .startsWith("GET /resource/Shipping/ListVersions?resourceKey=pkg-l20 "));
                assertThat(service.received).anySatisfy(r -> assertThat(r)
                        .startsWith("POST /mw/hotfix/common/api/versionDistribute {").contains("\"bizName\":\"biz-l20\""));
                // After a successful resend the row moves from status 0 to status 1 with the same
                // id and response code 200, rather than being deleted or copied.
                assertThat(rows(0)).isEmpty();
                RequestTimeout sent = rows(1).get(0);
                assertThat(sent.getId()).isEqualTo(kept.getId());
                assertThat(sent.getResponseCode()).isEqualTo(200);
            }
        } finally {
            // The environment is shared state of the running launcher, so it is set back to test
            // even when an assertion fails.
            postJson("/application", "{\"environment\":\"test\"}");
        }
    }

    @Test
    void aStalledCallTimesOutAfterTheSetMilliseconds() throws Exception {
        // The RestTemplate is built outside Spring, so only the 300 ms read timeout set here
        // applies.
        RemoteConfig config = new RemoteConfig();
        config.setLoggingInterceptor(new CustomRemoteLoggingInterceptor());
        config.setReadTimeout(300);
        // the connection is accepted but never answered
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // With a backlog of 1 on loopback, the connection completes but nothing is ever read
            // or written, so only the read timeout can end the call.
            RestTemplate rest = config.restTemplate();
            // The 10 s preemptive limit turns a missing read timeout into a failure instead of a
            // hang; the timeout itself surfaces as ResourceAccessException.
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThatThrownBy(() -> rest.getForObject(
                    "http://127.0.0.1:" + silent.getLocalPort() + "/", String.class)).isInstanceOf(ResourceAccessException.class));
        }
    }

    /**
     * Returns the request_timeout rows with the given response status and URL CALL; the assertions
     * use 0 for rows still waiting and 1 for rows sent again.
     */
    private List<RequestTimeout> rows(int status) {
        RequestTimeout where = new RequestTimeout();
        where.setResponseStatus(status);
        return sqlService.query(where).stream().filter(row -> CALL.equals(row.getUrl())).collect(Collectors.toList());
    }
}
