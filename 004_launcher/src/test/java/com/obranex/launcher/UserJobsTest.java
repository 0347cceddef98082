/*
 * Checks the launcher endpoints that build web and login addresses from its settings, and the ones
 * that pass user, profile and wallet calls on to the STUB. The login address is checked by prefix
 * and by pattern because deviceId differs from machine to machine. The user test also shows that
 * the wallet address from the power query is saved as track data under wallet_address.
 */
package com.obranex.launcher;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

/**
 * Login and web URLs, user info and wallet.
 */
class UserJobsTest extends JobTestSupport {

    @Test
    void webAndLoginUrls() throws Exception {
        // Each web address is STUB's base URL plus a fixed path.
        JSONObject web = getJson("/get/web/url").getJSONObject("data");
        assertThat(web.getString("gameWebUrl")).isEqualTo(STUB.url() + "/web/game/");
        assertThat(web.getString("editorWebUrl")).isEqualTo(STUB.url() + "/web/editor/");
        assertThat(web.getString("gameDetailUrl")).isEqualTo(STUB.url() + "/web/game/detail");
        assertThat(web.getString("profileWebUrl")).isEqualTo(STUB.url() + "/web/profile");

        // login type p12 on the oversea distribution: the p12 page with both app keys
        String login = getJson("/get/login/url").getString("data");
        // deviceId only has to be non-empty, so it is matched with [^&]+, and deviceModel=Mac must
        // be the last parameter.
        assertThat(login).startsWith(STUB.url() + "/login/p12?gappkey=g-appkey&pappkey=p-appkey&mode=test&")
                .contains("&version=1.0.8&").matches(".*&deviceId=[^&]+&deviceModel=Mac");
        // gpark: the oversea page with the game app key; the mode is the part after "_"
        assertThat(getJson("/get/login/url?env=oversea_pre&gpark=true").getString("data"))
                .startsWith(STUB.url() + "/login/oversea?appKey=g-appkey&mode=pre&");
    }

    @Test
    void userInfoAndWallet() throws Exception {
        // The token from the query is sent on as a POST to the user service, as STUB.received
        // shows.
        JSONObject player = getJson("/user/v2/base/info/query?token=l15-token").getJSONObject("data");
        assertThat(player.getString("nickname")).startsWith("player-");
        assertThat(STUB.received).anySatisfy(r -> assertThat(r).startsWith("POST /user/v2/base/info/query"));

        // User info is kept per distribution and environment; domestic was never saved, so its
        // data is null.
        JSONObject saved = postJson("/user/info", "{\"distribution\":\"oversea\",\"environment\":\"test\",\"source\":\"google\"}");
        assertThat(saved.getJSONObject("data").getString("source")).isEqualTo("google");
        assertThat(getJson("/user/info?distribution=oversea&environment=test").getJSONObject("data").getString("source"))
                .isEqualTo("google");
        assertThat(getJson("/user/info?distribution=domestic").getJSONObject("data")).isNull();

        // The returned walletAddress is also written to track data, where it is read back below
        // under wallet_address.
        String wallet = getJson("/pge/total-power?token=l15-token").getJSONObject("data").getString("walletAddress");
        assertThat(wallet).startsWith("0x");
        assertThat(getJson("/launcher/get/track/data?type=wallet_address").getString("data")).isEqualTo(wallet);
    }
}
