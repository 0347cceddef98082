/*
 * Exercises the launcher's token endpoints over HTTP with the getJson, post and postJson helpers
 * and the Client inherited from JobTestSupport. Each test first signs in with its own
 * userAccessToken, so each test has its own universal token. The first test covers fetching,
 * storing, renewing, clearing and overwriting tokens. The other two cover expired tokens broadcast
 * to connected clients and the error codes returned once the universal token is deleted. The
 * assertions expect every token to start with its type and a dot, for example "u." or "editor.".
 */
package com.obranex.launcher;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obranex.launcher.service.SqlService;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

/**
 * Tokens and SSO (remote sso and editorGateway, token_info in SQLite).
 */
class TokenJobTest extends JobTestSupport {

    /**
     * Lets the test read a stored row directly, including its outdated flag, in addition to going
     * through the HTTP endpoints.
     */
    @Resource
    private SqlService sqlService;

    @Test
    void signInStoresTheTokens() throws Exception {
        // The universal token returned for this userAccessToken and appkey is also what
        // /token/info returns for type universal.
        String uToken = getJson("/sso/universal/auth/v1/get/u/token?userAccessToken=l13-user&appkey=g-appkey").getString("data");
        assertThat(uToken).startsWith("u.");
        assertThat(getJson("/token/info?type=universal").getString("data")).isEqualTo(uToken);
        JSONObject ssoId = getJson("/sso/universal/auth/v1/get/uid");
        assertThat(ssoId.getString("data")).startsWith("sso-");
        // The sso id is exposed to tracking under sso_id and must match the one just fetched.
        assertThat(getJson("/launcher/get/track/data?type=sso_id").getString("data")).isEqualTo(ssoId.getString("data"));
        assertThat(getJson("/sso/universal/auth/v1/get/appkey").getJSONObject("data").getString("gappkey")).isEqualTo("g-appkey");

        JSONObject business = getJson("/business/token/info/all").getJSONObject("data");
        // Each business type is stored under its own name, so /token/info gives back the same
        // value the bulk call returned.
        for (String type : new String[]{"p12", "player", "editor"}) {
            assertThat(business.getString(type)).startsWith(type + ".");
            assertThat(getJson("/token/info?type=" + type).getString("data")).isEqualTo(business.getString(type));
        }
        // Once the business tokens are stored, the v2 call returns the same map as v1.
        assertThat(getJson("/v2/business/token/info/all").getJSONObject("data")).isEqualTo(business);
        assertThat(getJson("/sso/p12/token/active").getBoolean("data")).isTrue();
        // Refreshing the player token with the same universal token yields the value already
        // stored.
        assertThat(getJson("/token/info/refresh?type=player").getString("data")).isEqualTo(business.getString("player"));

        // the editor gateway renews the editor token; the new one is stored
        String renewed = getJson("/v1/auth/token/renew").getJSONObject("data").getString("token");
        // A renewal must differ from the old editor token.
        assertThat(renewed).startsWith("editor.").isNotEqualTo(business.getString("editor"));
        assertThat(getJson("/token/info?type=editor").getString("data")).isEqualTo(renewed);

        // clear drops the business tokens; v2 then fetches them again with the universal token
        post("/token/info/clear", "");
        // After clear, p12 is reported inactive.
        assertThat(getJson("/sso/p12/token/active").getBoolean("data")).isFalse();
        // v2 obtains the editor token again with the stored universal token, where the p12 check
        // above still found nothing.
        assertThat(getJson("/v2/business/token/info/all").getJSONObject("data").getString("editor")).startsWith("editor.");

        // update writes the given token directly with outdated 0, with no sign-in call involved.
        post("/token/info/update", "{\"type\":\"player\",\"token\":\"player.set\",\"outdated\":0}");
        assertThat(getJson("/token/info?type=player").getString("data")).isEqualTo("player.set");

        // sso refuses a type it does not issue; the token stored for it stays
        post("/token/info", "{\"type\":\"studio\",\"token\":\"studio.kept\"}");
        assertThat(getJson("/token/info/refresh?type=studio").getInteger("code")).isEqualTo(400);
        assertThat(getJson("/token/info?type=studio").getString("data")).isEqualTo("studio.kept");
    }

    @Test
    void expiredTokensAreBroadcast() throws Exception {
        // Signing in first gives this test its own universal token, which the next two posts
        // overwrite with a value neither remote side issued.
        getJson("/sso/universal/auth/v1/get/u/token?userAccessToken=l13-expiry&appkey=g-appkey");
        post("/token/info/update", "{\"type\":\"universal\",\"token\":\"revoked\",\"outdated\":0}");
        post("/token/info/update", "{\"type\":\"editor\",\"token\":\"revoked\",\"outdated\":0}");
        // The client is registered as launcher; each next() reads the following pushed message,
        // and try-with-resources closes the connection.
        try (Client client = new Client("launcher")) {
            // sso answers 401 for a universal token it did not issue: clients are told, the token is marked
            assertThat(getJson("/token/info/refresh?type=player").getInteger("code")).isEqualTo(401);
            assertThat(JSON.parseObject(client.next()).getString("action")).isEqualTo("tokenExpired");
            // outdated is set to 1 for the universal token in the token_info table.
            assertThat(sqlService.getTokenInfo("universal").outdated).isEqualTo(1);

            // the editor gateway answers 401 for an editor token it did not issue; the token stays
            assertThat(getJson("/v1/auth/token/renew").getInteger("code")).isEqualTo(401);
            assertThat(JSON.parseObject(client.next()).getString("action")).isEqualTo("tokenExpired");
            assertThat(getJson("/token/info?type=editor").getString("data")).isEqualTo("revoked");
        }
    }

    @Test
    void withoutTokensTheCallsFailOrAnswerUnauthorized() throws Exception {
        // Signing in and fetching the business tokens ensures there are tokens for the deletion to
        // remove.
        getJson("/sso/universal/auth/v1/get/u/token?userAccessToken=l13-out&appkey=g-appkey");
        getJson("/business/token/info/all");
        // deleting the universal token deletes the tokens fetched with it
        assertThat(postJson("/token/info/del?type=universal", "").getInteger("code")).isEqualTo(200);
        // A type with no stored token answers code 500.
        assertThat(getJson("/token/info?type=universal").getInteger("code")).isEqualTo(500);
        assertThat(getJson("/token/info?type=editor").getInteger("code")).isEqualTo(500);

        assertThat(getJson("/business/token/info/all").getInteger("code")).isEqualTo(500);
        assertThat(getJson("/v2/business/token/info/all").getInteger("code")).isEqualTo(500);
        // Refreshing without a universal token answers 40004, unlike the 401 given for a rejected
        // one.
        assertThat(getJson("/token/info/refresh?type=player").getInteger("code")).isEqualTo(40004);
        assertThat(getJson("/sso/p12/token/active").getBoolean("data")).isFalse();
        // Player calls made without a token come back unauthorized.
        assertThat(getJson("/user/v2/base/info/query").getInteger("code")).isEqualTo(401);
        assertThat(getJson("/gameServer/scene/tempGame?mgsGameId=g&mwEngineVersion=1").getInteger("code")).isEqualTo(500);
    }
}
