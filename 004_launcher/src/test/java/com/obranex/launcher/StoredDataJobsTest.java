/*
 * Checks launcher endpoints whose data is kept in the local SQLite store: game arguments, track
 * data, saved paths, web storage values and web front-end versions. Each test writes through the
 * HTTP endpoints and reads back through another endpoint or directly through SqlService, so both
 * the stored row and the read path are covered. The web version test compares stored versions with
 * the ETags the STUB serves for the game and editor pages, which it fetches with HEAD requests.
 */
package com.obranex.launcher;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obranex.launcher.service.SqlService;
import com.obranex.launcher.sqlite.GamesArgs;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

/**
 * Game args and track data, paths, web storage, web front-end versions (SQLite).
 */
class StoredDataJobsTest extends JobTestSupport {

    @Resource
    private SqlService sqlService;

    @Test
    void gameArgsAndTrackData() throws Exception {
        // The first args row has an empty userId; the assertions below show that getGamesArgs
        // returns the second post's values.
        post("/launcher/game/args", "{\"userId\":\"\",\"mgsGameId\":\"g-9\",\"args\":\"{\\\"gameid\\\":\\\"g-9\\\"}\"}");
        post("/launcher/game/args", "{\"userId\":\"u-9b\",\"mgsGameId\":\"g-9b\",\"args\":\"{}\"}");
        GamesArgs args = sqlService.getGamesArgs();
        assertThat(args.openId).isEqualTo("u-9b");
        assertThat(args.gameId).isEqualTo("g-9b");

        // Each key of the posted object is stored as its own type; the second save overwrites
        // l9_channel and leaves l9_count at 3.
        post("/track/data/save", "{\"l9_channel\":\"steam\",\"l9_count\":3}");
        post("/track/data/save", "{\"l9_channel\":\"itch\"}");
        // track/data/get wraps the row in an object with a value field, while
        // launcher/get/track/data returns the bare string, and null for an unknown type.
        JSONObject row = getJson("/track/data/get?type=l9_channel").getJSONObject("data");
        assertThat(row.getString("value")).isEqualTo("itch");
        assertThat(getJson("/launcher/get/track/data?type=l9_count").getString("data")).isEqualTo("3");
        assertThat(getJson("/launcher/get/track/data?type=l9_missing").getString("data")).isNull();
    }

    @Test
    void pathsAreSavedPerDistribution() throws Exception {
        post("/launcher/path/update", "{\"project_path\":\"/p/10\",\"editor_path\":\"/e/10\",\"game_path\":\"/g/10\"}");
        // A partial update changes only editor_path; project_path and game_path from the first
        // post stay as they were.
        post("/launcher/path/update", "{\"editor_path\":\"/e/10b\"}");
        JSONObject paths = getJson("/launcher/path/info/all").getJSONObject("data");
        assertThat(paths).isEqualTo(new JSONObject().fluentPut("project_path", "/p/10").fluentPut("editor_path", "/e/10b")
                .fluentPut("game_path", "/g/10"));
        // no path at all is refused
        assertThat(postJson("/launcher/path/update", "{}").getInteger("code")).isEqualTo(500);
    }

    @Test
    void webStorageKeepsTheLastValue() throws Exception {
        // A key that was never stored reads as an empty string, not null.
        assertThat(getJson("/web/storage/info?key=l16").getString("data")).isEmpty();
        // A value containing an apostrophe is stored and read back unchanged.
        assertThat(postJson("/web/storage/info", "{\"key\":\"l16\",\"value\":\"it's one\"}").getBoolean("data")).isTrue();
        assertThat(getJson("/web/storage/info?key=l16").getString("data")).isEqualTo("it's one");
        post("/web/storage/info", "{\"key\":\"l16\",\"value\":\"two\"}");
        assertThat(getJson("/web/storage/info?key=l16").getString("data")).isEqualTo("two");
        // a key stored empty is then updated, not stored twice
        post("/web/storage/info", "{\"key\":\"l16e\",\"value\":\"\"}");
        // The second post on l16e updates the empty row, so the read returns teal.
        post("/web/storage/info", "{\"key\":\"l16e\",\"value\":\"teal\"}");
        assertThat(getJson("/web/storage/info?key=l16e").getString("data")).isEqualTo("teal");
    }

    @Test
    void webVersionsAreComparedWithTheFrontEndETags() throws Exception {
        // The current front-end versions are read from the stub before the launcher is asked.
        String game = etag("/web/game/");
        String editor = etag("/web/editor/");
        JSONObject diff = getJson("/web/version/diff").getJSONObject("data");
        // Before matching versions are stored, result is false and the diff reports the front
        // end's current ETags.
        assertThat(diff.getBoolean("result")).isFalse();
        assertThat(diff.getString("webGameVersion")).isEqualTo(game);
        assertThat(diff.getString("webEditorVersion")).isEqualTo(editor);

        // A matching game version with an old editor version still gives false; result turns true
        // only when both match.
        assertThat(postJson("/web/version", "{\"webGameVersion\":\"" + game + "\",\"webEditorVersion\":\"old\"}").getBoolean("data")).isTrue();
        assertThat(getJson("/web/version/diff").getJSONObject("data").getBoolean("result")).isFalse();
        post("/web/version", "{\"webGameVersion\":\"" + game + "\",\"webEditorVersion\":\"" + editor + "\"}");
        assertThat(getJson("/web/version/diff").getJSONObject("data").getBoolean("result")).isTrue();

        // version/all lists one row per type, holding the latest stored values.
        JSONArray all = getJson("/web/version/all").getJSONArray("data");
        assertThat(all).extracting(v -> ((JSONObject) v).getString("type") + "=" + ((JSONObject) v).getString("version"))
                .containsExactlyInAnyOrder("game=" + game, "editor=" + editor);
    }

    /**
     * The front end's current version as the launcher reads it: the ETag without quotes.
     */
    private static String etag(String page) throws Exception {
        // HEAD fetches the headers without a body; orElseThrow fails if the stub sends no ETag,
        // and removing the quotes turns "abc" into abc.
        HttpResponse<Void> head = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(STUB.url() + page))
                .method("HEAD", HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.discarding());
        return head.headers().firstValue("ETag").orElseThrow().replace("\"", "");
    }
}
