package com.obranex.launcher;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.within;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * Event tracking: POST /post/eventTrac/message goes to remote pandoraLog with the launcher's state.
 */
class EventTrackJobTest extends JobTestSupport {

    @Test
    void eventCarriesHardwareStatusAndUser() throws Exception {
        // Each call stores something the event carries later: this token becomes sso_id, the
        // refreshed editor token gives pd_uid, user info gives account_source, total-power gives
        // the wallet address.
        String uToken = getJson("/sso/universal/auth/v1/get/u/token?userAccessToken=event-user&appkey=g-appkey").getString("data");
        getJson("/token/info/refresh?type=editor");
        postJson("/user/info", "{\"distribution\":\"oversea\",\"environment\":\"test\",\"source\":\"google\"}");
        String wallet = getJson("/pge/total-power?token=event-user").getJSONObject("data").getString("walletAddress");
        // Index of the first request this event may cause; earlier requests are ignored.
        int from = STUB.received.size();

        // in a zone east of UTC the device timestamp is still the epoch second
        TimeZone zone = TimeZone.getDefault();
        // setDefault changes the zone for the whole JVM, so it is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            assertThat(postJson("/post/eventTrac/message", "{\"appKey\":\"gameSpaceAppKey\",\"data\":{\"kind\":\"l5-click\"}}")
                    .getInteger("code")).isEqualTo(200);
        } finally {
            TimeZone.setDefault(zone);
        }

        // the app key names an env_config.ini key; its value is the path segment
        List<String> events = received(from, "POST /cDEwMDQ1/log_main ");
        assertThat(events).hasSize(1);
        // The recorded request starts with its request line; the JSON body begins at the first
        // brace.
        JSONObject event = JSON.parseObject(events.get(0).substring(events.get(0).indexOf('{')));
        assertThat(event.getJSONObject("log").getString("kind")).isEqualTo("l5-click");
        assertThat(event.getString("launcher_currenv")).isEqualTo("test");
        assertThat(event.getString("cpu_type")).isNotBlank();
        assertThat(event.getString("memorychip")).matches("\\d+ GB");
        // A 60 s margin allows for slow runs; a local-time value in a UTC+8 zone would be 28,800 s
        // off.
        assertThat(event.getLongValue("pd_device_timestamp")).isCloseTo(Instant.now().getEpochSecond(), within(60L));
        assertThat(event.getString("pd_device_id")).isNotBlank();
        assertThat(event.getString("sso_id")).isEqualTo(uToken);
        // developer id of the stored editor token, from the editor gateway
        assertThat(event.getString("pd_uid")).startsWith("dev-");
        assertThat(event.getString("account_source")).isEqualTo("google");
        assertThat(event.getString("wallet_address")).isEqualTo(wallet);
    }
}
