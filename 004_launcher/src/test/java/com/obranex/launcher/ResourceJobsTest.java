/*
 * Exercises launcher endpoints that fetch resource data from the remote services through the
 * shared STUB and reshape it: editor versions, language strings with their local cache file,
 * shipping versions and packages, templates and the template game. The language tests work on
 * resources/languages.json under the working directory. They delete or write that file first, so
 * each test starts from a known cache state. The offline test switches the launcher environment
 * and sets it back to test in a finally block.
 */
package com.obranex.launcher;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * Editor versions, languages, resource shipping proxies (remote resourceManage and player).
 */
class ResourceJobsTest extends JobTestSupport {

    /**
     * The cache file the launcher writes after a successful language fetch and reads back when the
     * remote call fails.
     */
    private static final Path LANGUAGES = Paths.get(System.getProperty("user.dir"), "resources", "languages.json");

    @Test
    void editorVersionsAreMappedFromTheRemoteList() throws Exception {
        // The stub returns two editor versions, and the launcher derives the other fields: version
        // 0.28 gives label v0.28, and the link is under STUB's notes path.
        JSONArray versions = getJson("/common-conf/api/v1/editor-version/listEditorVersion").getJSONArray("data");
        assertThat(versions).hasSize(2);
        JSONObject first = versions.getJSONObject(0);
        assertThat(first.getString("version")).isEqualTo("0.28");
        assertThat(first.getString("label")).isEqualTo("v0.28");
        assertThat(first.getString("remark")).isEqualTo("editor 0.28");
        assertThat(first.getString("link")).isEqualTo(STUB.url() + "/notes/0.28");
    }

    @Test
    void languagesAreRenamedByTheRuleAndCached() throws Exception {
        // Removing the cache first proves that the file read back below was written by this call.
        Files.deleteIfExists(LANGUAGES);
        JSONArray languages = getJson("/languages").getJSONArray("data");
        // language-rule.mappings: product-name <- product-name-oversea (distribution oversea); others stay
        assertThat(languages).extracting(l -> ((JSONObject) l).getString("key"))
                .containsExactly("product-name", "product-name-domestic", "start");
        // The first entry is product-name, whose texts came from product-name-oversea.
        assertThat(languages.getJSONObject(0).getString("en")).isEqualTo("Editor");
        // The cached file holds exactly the renamed list that was returned.
        assertThat(JSON.parseArray(new String(Files.readAllBytes(LANGUAGES), StandardCharsets.UTF_8)))
                .isEqualTo(languages);
    }

    @Test
    void languagesFallBackToTheCacheWhenTheRemoteFails() throws Exception {
        // an environment without a section in env_config.ini: every remote call fails
        postJson("/application", "{\"environment\":\"offline\"}");
        try {
            // The parent folder may not exist yet if no earlier test wrote the cache.
            Files.createDirectories(LANGUAGES.getParent());
            Files.write(LANGUAGES, "[{\"key\":\"cached\",\"zh\":\"缓存\",\"en\":\"cached\"}]".getBytes(StandardCharsets.UTF_8));
            // With the remote unreachable, the answer is the cached file's content as it stands:
            // one entry.
            JSONArray cached = getJson("/languages").getJSONArray("data");
            assertThat(cached).hasSize(1);
            assertThat(cached.getJSONObject(0).getString("zh")).isEqualTo("缓存");

            // With no remote and no cache, the result is an empty array rather than an error.
            Files.delete(LANGUAGES);
            assertThat(getJson("/languages").getJSONArray("data")).isEmpty();
        } finally {
            postJson("/application", "{\"environment\":\"test\"}");
        }
    }

    @Test
    void resourceShippingCallsAreProxied() throws Exception {
        // The versions for name pak come back in the order the stub lists them.
        assertThat(getJson("/resource/shipping/versions?name=pak").getJSONArray("data"))
                .extracting(v -> ((JSONObject) v).getString("version")).containsExactly("1.0.0-pak", "1.1.0-pak", "2.0.0-pak");

        JSONObject launcher = postJson("/mw/hotfix/common/api/versionDistribute", "{\"bizName\":\"launcher\"}").getJSONObject("data");
        assertThat(launcher.getString("bizName")).isEqualTo("launcher");
        assertThat(launcher.getString("version")).isEqualTo("2.0.0");

        // This endpoint's answer is read at the top level, without the data wrapper the other
        // calls use.
        JSONObject oss = getJson("/resource/Shipping/Res?name=pak&version=1.1.0");
        assertThat(oss.getString("ossUri")).isEqualTo(STUB.url() + "/oss/pak/1.1.0");
        assertThat(oss.getJSONArray("resources").getJSONObject(0).getString("path")).isEqualTo("pak.pak");

        assertThat(getJson("/resource/Shipping/GetVersion?name=pak").getJSONObject("data").getString("resourceKey")).isEqualTo("pak");

        // The paging fields are passed on: start 2 with size 2 yields the templates with ids 3 and
        // 4.
        JSONObject templates = postJson("/resource/game/template/editor/listScroll",
                "{\"editorVersion\":\"0.28\",\"start\":2,\"size\":2}").getJSONObject("data");
        assertThat(templates.getJSONArray("list")).extracting(t -> ((JSONObject) t).getInteger("id")).containsExactly(3, 4);

        // the template game is asked for with the stored player token
        post("/token/info/del?type=player", "");
        // Deleting first and then posting leaves player-l11 as the only player token, so the
        // lookup below uses it.
        post("/token/info", "{\"type\":\"player\",\"token\":\"player-l11\"}");
        JSONObject game = getJson("/gameServer/scene/tempGame?mgsGameId=g-11&mwEngineVersion=1.2").getJSONObject("data");
        assertThat(game.getString("gameId")).isEqualTo("g-11");
        assertThat(game.getString("engineVersion")).isEqualTo("1.2");
        assertThat(game.getString("os")).isEqualTo("w");
        // STUB.received logs each request line the stub saw; this shows that mgsGameId is
        // forwarded under the name crGameId.
        assertThat(STUB.received).anySatisfy(r -> assertThat(r).startsWith("GET /gameServer/scene/tempGame?crGameId=g-11"));
    }

    @Test
    void shippingVersionsNeedAName() throws Exception {
        // An empty name is refused with code 500 inside the JSON body.
        JSONObject response = getJson("/resource/shipping/versions?name=");
        assertThat(response.getInteger("code")).isEqualTo(500);
    }
}
