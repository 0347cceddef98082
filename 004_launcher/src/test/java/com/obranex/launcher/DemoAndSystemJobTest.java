/*
 * Exercises the demo greeting endpoints and the launcher's websocket messaging. A message posted
 * to /launcher/send/message must reach both the launcher and game clients, and /launcher/show must
 * reach the launcher client.
 */
package com.obranex.launcher;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/**
 * Demo and system (send/message, show, ping; /server/exit ends the program: {@link LauncherProcessTest}).
 */
class DemoAndSystemJobTest extends JobTestSupport {

    @Test
    void helloAndHi() throws Exception {
        // /hello answers with statusCode rather than code, and the whole object must contain
        // exactly these two fields.
        assertThat(JSON.parseObject(get("/hello?name=Ann").body()))
                .isEqualTo(new JSONObject().fluentPut("statusCode", 200).fluentPut("data", "Hello Ann!"));
        assertThat(postJson("/hi", "{\"name\":\"Bo\"}").getString("data")).isEqualTo("Hello Bo!");
    }

    @Test
    void messagesReachTheWebsocketClients() throws Exception {
        assertThat(getJson("/ping").getInteger("code")).isEqualTo(200);
        try (Client launcher = new Client("launcher"); Client game = new Client("game")) {
            post("/launcher/send/message", "{\"action\":\"refresh\",\"data\":{\"page\":2}}");
            for (Client client : new Client[]{launcher, game}) {
                // Each client's next message is read in turn, so both clients must have received
                // the same broadcast.
                JSONObject message = JSON.parseObject(client.next());
                assertThat(message.getString("action")).isEqualTo("refresh");
                assertThat(message.getJSONObject("data").getInteger("page")).isEqualTo(2);
            }

            // show: only the client "launcher" is asked to show its window, with the body as text
            post("/launcher/show", "{\"tab\":\"games\"}");
            JSONObject show = JSON.parseObject(launcher.next());
            assertThat(show.getString("action")).isEqualTo("showWindow");
            // data arrives as a string holding the posted body, so it is parsed a second time.
            assertThat(JSON.parseObject(show.getString("data")).getString("tab")).isEqualTo("games");
        }
    }
}
