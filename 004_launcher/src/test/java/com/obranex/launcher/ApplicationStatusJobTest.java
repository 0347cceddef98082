/*
 * Tests the application status endpoints of the running launcher. It checks the defaults served by
 * GET /application, a partial POST that changes role and language but keeps the session, and an
 * environment switch that changes the served web URLs. It also checks that POST /run/job answers
 * code 200. Each test restores the changed fields in a finally block so later tests see the
 * starting status.
 */
package com.obranex.launcher;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/**
 * Application status: GET/POST /application, POST /run/job.
 */
class ApplicationStatusJobTest extends JobTestSupport {

    @Test
    void statusIsKeptAndRunJobAnswers() throws Exception {
        JSONObject status = getJson("/application").getJSONObject("data");
        assertThat(status.getString("distribution")).isEqualTo("oversea");
        assertThat(status.getString("session")).isNotBlank();
        assertThat(status.getString("link")).isEqualTo(STUB.url() + "/community/oversea");

        try {
            JSONObject updated = postJson("/application", "{\"role\":\"developer\",\"language\":\"zh\"}").getJSONObject("data");
            assertThat(updated.getString("role")).isEqualTo("developer");
            assertThat(updated.getString("language")).isEqualTo("zh");
            // The update touches only the fields that were sent, so the session must match the one
            // read before it.
            assertThat(updated.getString("session")).isEqualTo(status.getString("session"));
            assertThat(getJson("/application").getJSONObject("data").getString("role")).isEqualTo("developer");
        } finally {
            postJson("/application", new JSONObject().fluentPut("role", status.getString("role"))
                    .fluentPut("language", status.getString("language")).toJSONString());
        }

        assertThat(postJson("/run/job", "").getInteger("code")).isEqualTo(200);
    }

    @Test
    void environmentSwitchesTheEnvConfigSection() throws Exception {
        // a non-blank environment picks the section "<distribution>_<environment>" of env_config.ini
        try {
            JSONObject status = postJson("/application", "{\"environment\":\"staging\"}").getJSONObject("data");
            assertThat(status.getString("environment")).isEqualTo("staging");
            // Under staging the game web URL comes back empty. After switching back to test, it
            // points at the STUB server again.
            assertThat(getJson("/get/web/url").getJSONObject("data").getString("gameWebUrl")).isEmpty();
        } finally {
            postJson("/application", "{\"environment\":\"test\"}");
        }
        assertThat(getJson("/get/web/url").getJSONObject("data").getString("gameWebUrl")).isEqualTo(STUB.url() + "/web/game/");
    }
}
