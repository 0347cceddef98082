/*
 * Sends launcher log records to a log-store service whose base URL is chosen by the distribution
 * and env values read from application.yml when the class loads. The static maps link keys such as
 * domestic_online or oversea_pre to base URLs. log and bindVersionAndSession build that key, look
 * up the URL and hand it to a request class, which appends its own path and runs through the
 * Request base class. Any failure inside a request becomes a LogStoreException, and both public
 * methods drop it, so a failed send does not reach the caller.
 */
package com.obranex.launcher.util;

import com.obranex.launcher.dto.LogStoreDto;
import com.obranex.launcher.exception.LogStoreException;
import com.obranex.lib.smith.net.Request;
import com.obranex.lib.smith.net.annotations.RequestBody;
import com.obranex.lib.smith.net.annotations.RequestConnectTimeout;
import com.obranex.lib.smith.net.annotations.RequestHeader;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestParam;
import com.obranex.lib.smith.net.annotations.RequestUrl;
import com.obranex.lib.smith.utils.a.RetryConfig;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.core.io.ClassPathResource;

public class LogStoreUtil {

    /**
     * Keys have the form distribution + "_" + env. A combination not listed here makes the callers
     * fall back to an empty domain, so the request URL becomes a bare path such as
     * /launcher/log/store.
     */
    private static final Map<String, String> logStoreEnv2Url = new HashMap<>();
    /**
     * Event endpoints per environment, keyed the same way as logStoreEnv2Url.
     */
    private static final Map<String, String> eventEnv2Url = new HashMap<>();
    /**
     * Two app keys per environment key: all domestic entries share one pair and all oversea
     * entries share another.
     */
    private static final Map<String, List<String>> eventAppKeys = new HashMap<>();

    private static final String distribution;
    private static final String env;

    static {
        // logstore
        logStoreEnv2Url.put("domestic_test", "https://pre-api.service-a.example");
        logStoreEnv2Url.put("domestic_pre", "https://pre-api.service-a.example");
        logStoreEnv2Url.put("domestic_online", "https://api.service-a.example");

        logStoreEnv2Url.put("oversea_test", "https://pre-api.service-a.example");
        logStoreEnv2Url.put("oversea_pre", "https://pre-api.service-a.example");
        logStoreEnv2Url.put("oversea_online", "https://mw-api.service-b.example");

        // event
        eventEnv2Url.put("domestic_test", "https://test1010-api.service-a.example");
        eventEnv2Url.put("domestic_pre", "http://test-insidepush.service-c.example");
        eventEnv2Url.put("domestic_online", "https://api.service-a.example");

        eventEnv2Url.put("oversea_test", "https://test1010-api.service-a.example");
        eventEnv2Url.put("oversea_pre", "https://push.service-d.example");
        eventEnv2Url.put("oversea_online", "https://mw-api.service-b.example");

        // app keys
        eventAppKeys.put("domestic_test", Arrays.asList("cDEwMDAz", "cDEwMTMx"));
        eventAppKeys.put("domestic_pre", Arrays.asList("cDEwMDAz", "cDEwMTMx"));
        eventAppKeys.put("domestic_online", Arrays.asList("cDEwMDAz", "cDEwMTMx"));
        eventAppKeys.put("oversea_test", Arrays.asList("cDEwMDM4", "cDEwMDQ1"));
        eventAppKeys.put("oversea_pre", Arrays.asList("cDEwMDM4", "cDEwMDQ1"));
        eventAppKeys.put("oversea_online", Arrays.asList("cDEwMDM4", "cDEwMDQ1"));

        // Properties.load treats ':' as a key/value separator, so top-level "distribution: x" and
        // "env: y" lines in the YAML file are read as plain properties. A missing file or a read
        // error is rethrown as a RuntimeException, which fails class initialisation, and every
        // later use of the class then throws.
        try {
            Properties applicationProperties = new Properties();
            applicationProperties.load(new ClassPathResource("application.yml").getInputStream());
            distribution = applicationProperties.getProperty("distribution");
            env = applicationProperties.getProperty("env");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void log(LogStoreDto logStoreDto) {
        // If either property was absent, the key becomes something like "null_online" and falls
        // through to the empty default.
        String domain = logStoreEnv2Url.getOrDefault(distribution + "_" + env, "");

        // A new request is built per call because log() writes url and body into the instance's
        // own fields.
        PostRequest<LogStoreDto> logStoreDtoPostRequest = new PostRequest<>();
        try {
            // The LogStoreException is dropped here, so an unreachable store does not interrupt
            // the launcher.
            logStoreDtoPostRequest.log(domain, logStoreDto);
        } catch (LogStoreException ignored) {

        }
    }

    // 绑定版本号和sessionId
    public static void bindVersionAndSession(String sessionId) {
        String domain = logStoreEnv2Url.getOrDefault(distribution + "_" + env, "");

        LauncherVersionRequest launcherVersionRequest = new LauncherVersionRequest();
        try {
            // Sends a fixed version label together with the session id to the version endpoint.
            launcherVersionRequest.log(domain, "[v1.0.8]", sessionId);
        } catch (LogStoreException ignored) {

        }
    }

    /**
     * The annotations declare a retry count of 3 with waitTime 1000, the POST method and a connect
     * timeout of 3, all read by the Request base class. url and body are taken from the annotated
     * public fields, so they must be set before execute().
     */
    @RetryConfig(count = 3, waitTime = 1000)
    @RequestMethod(RequestMethod.Type.POST)
    @RequestConnectTimeout(3)
    public static class PostRequest<T> extends Request {
        @RequestUrl
        public String url;
        @RequestBody
        public T body;
        public @RequestHeader("Content-Type") String contentType = "application/json;charset=utf-8";

        public void log(String domain, T body) {
            this.url = domain + "/" + "launcher/log/store";
            this.body = body;
            // Any exception from execute() is replaced by a LogStoreException that carries no
            // cause, so the original error detail is not kept.
            try {
                this.execute();
            } catch (Exception ignored) {
                throw new LogStoreException();
            }
        }
    }

    /**
     * Same transport settings as PostRequest, but the data travels as the version and sessionId
     * request parameters instead of a body.
     */
    @RetryConfig(count = 3, waitTime = 1000)
    @RequestMethod(RequestMethod.Type.POST)
    @RequestConnectTimeout(3)
    public static class LauncherVersionRequest extends Request {
        @RequestUrl
        public String url;
        @RequestParam
        public String version;
        @RequestParam
        public String sessionId;
        public @RequestHeader("Content-Type") String contentType = "application/json;charset=utf-8";

        public void log(String domain, String version, String sessionId) {
            this.url = domain + "/" + "launcher/log/version";
            this.version = version;
            this.sessionId = sessionId;
            try {
                this.execute();
            } catch (Exception ignored) {
                throw new LogStoreException();
            }
        }
    }


}
