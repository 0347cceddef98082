/*
 * Drives the launcher's websocket bridge through a Game client, sending InvokeFeature and
 * ue.action.game.feature messages and checking the replies. Each test first posts the player token
 * and the game args; localgamepath in the args points into a JUnit temp folder, and that folder is
 * the root for every file operation. Remote edits are checked against STUB.received, counting only
 * requests made after the size noted before the session. The second test covers refusals: a blank
 * player token and a path that leaves the game folder.
 */
package com.obranex.launcher;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The websocket bridge, user "game": profile and appearance edits through the player stand-in, file
 * operations inside the game folder, the local game config, jump_web through the browser stand-in on PATH.
 * (Broadcasts to the clients are covered with the jobs that send them: LauncherInstallJobTest, DemoAndSystemJobTest, TokenJobTest.)
 */
class WebSocketBridgeJobTest extends HostProgramTestSupport {

    /**
     * The message name for feature calls; feature() wraps a feature name and its params in it and
     * unwraps the reply.
     */
    private static final String FEATURE = "ue.action.game.feature";

    /**
     * JUnit gives each test a fresh folder, so saves and editor_config_json.txt never carry over
     * between tests.
     */
    @TempDir
    Path folder;

    @Test
    void gameFeatures() throws Exception {
        post("/token/info/del?type=player", "");
        post("/token/info", "{\"type\":\"player\",\"token\":\"player-l18\"}");
        // args is itself a JSON string inside the posted JSON, hence the nested toJSONString.
        post("/launcher/game/args", new JSONObject().fluentPut("userId", "u-18").fluentPut("mgsGameId", "mgs-18")
                .fluentPut("args", new JSONObject().fluentPut("localgamepath", folder.toString()).toJSONString()).toJSONString());
        // received(seen, ...) skips requests already in STUB.received, so requests from earlier
        // tests cannot match.
        int seen = STUB.received.size();

        try (Game game = new Game()) {
            // mgsdata travels as a JSON string; the launcher turns it into an appearance-modify
            // POST to the player service.
            JSONObject image = game.ask("InvokeFeature", 1, new JSONObject().fluentPut("apitype", "imageModify")
                    .fluentPut("mgsdata", "{\"wholeBodyImage\":\"https://img.test/body.png\"}"));
            assertThat(image.getBoolean("bsuccess")).isTrue();
            // singleElement proves that exactly one such request was sent during this session.
            assertThat(received(seen, "POST /user/gsom/appearance/modify ")).singleElement().asString().contains("body.png");

            JSONObject profile = game.ask("InvokeFeature", 2, new JSONObject().fluentPut("apitype", "editProfile")
                    .fluentPut("mgsdata", "{\"avatar\":\"https://img.test/head.png\",\"gender\":1,\"nickname\":\"Nia\",\"birth\":\"2001-02-03\"}"));
            assertThat(profile.getBoolean("bsuccess")).isTrue();
            // The reply's mgsdata is again a JSON string, parsed here; openId comes from userId in
            // the game args.
            JSONObject edited = JSON.parseObject(profile.getString("mgsdata"));
            assertThat(edited.getString("openId")).isEqualTo("u-18");
            assertThat(edited.getString("nickname")).isEqualTo("Nia");
            // The profile edit carries mgsGameId from the game args as gameId.
            assertThat(received(seen, "POST /mgs/user/profile/edit ")).singleElement().asString()
                    .contains("\"gameId\":\"mgs-18\"").contains("head.png");

            // file operations, inside localgamepath of the game args
            assertThat(file(game, 10, "fileSysCreate", null).getString("result")).isEqualTo("success");
            // Creating saves/slot1.txt a second time fails with failedType exists instead of
            // replacing the file.
            assertThat(file(game, 11, "fileSysCreate", null).getString("failedType")).isEqualTo("exists");
            assertThat(file(game, 12, "fileSysWrite", "level=3").getString("result")).isEqualTo("success");
            // The write lands under localgamepath, so the file is checked directly on disk.
            assertThat(Files.readAllLines(folder.resolve("saves").resolve("slot1.txt"))).containsExactly("level=3");
            assertThat(file(game, 13, "fileSysRead", null).getString("content")).isEqualTo("level=3");
            JSONObject attr = file(game, 14, "fileSysAttr", null);
            // fileLength is the byte count of level=3, which is 7, so no line ending was added.
            assertThat(attr.getLongValue("fileLength")).isEqualTo(7);
            assertThat(attr.getBoolean("isFile")).isTrue();
            // fileSysList takes only a folder; its params carry no fileName.
            JSONObject list = feature(game, 15, "fileSysList", new JSONObject().fluentPut("fileDir", "saves"));
            assertThat(list.getJSONArray("list").getJSONObject(0).getString("name")).isEqualTo("slot1.txt");
            assertThat(file(game, 16, "fileSysDelete", null).getString("result")).isEqualTo("success");
            assertThat(folder.resolve("saves").resolve("slot1.txt")).doesNotExist();
            // After the delete, a read fails with notFound, which differs from exists and other.
            assertThat(file(game, 17, "fileSysRead", null).getString("failedType")).isEqualTo("notFound");

            // local game config: editor_config_json.txt of the game folder
            assertThat(feature(game, 20, "local_game_config", new JSONObject()).getInteger("code")).isEqualTo(1002);
            // Once the file is in place, the reply has code 200 and data holds the file's parsed
            // JSON.
            Files.write(folder.resolve("editor_config_json.txt"), "{\"quality\":\"high\"}".getBytes(StandardCharsets.UTF_8));
            JSONObject config = feature(game, 21, "local_game_config", new JSONObject());
            assertThat(config.getInteger("code")).isEqualTo(200);
            assertThat(config.getJSONObject("data").getString("quality")).isEqualTo("high");

            // jump_web opens the page in the browser found on PATH (stubs/launcher-bin/firefox logs it in its folder)
            Path log = Paths.get("browser-stand-in.log");
            // The old log is removed so that its last line comes from this call.
            Files.deleteIfExists(log);
            feature(game, 30, "jump_web", new JSONObject().fluentPut("url", "https://pages.test/l18?tab=2"));
            List<String> opened = Files.readAllLines(log);
            // The launcher adds source=mw after the existing query, joined with &.
            assertThat(opened.get(opened.size() - 1)).isEqualTo("https://pages.test/l18?tab=2&source=mw");
        }
    }

    @Test
    void gameRequestsThatFail() throws Exception {
        // localgamepath is the game subfolder, so secret.txt, written next to that subfolder, lies
        // outside the game folder.
        post("/launcher/game/args", new JSONObject().fluentPut("userId", "u-18b").fluentPut("mgsGameId", "mgs-18b")
                .fluentPut("args", new JSONObject().fluentPut("localgamepath", folder.resolve("game").toString()).toJSONString()).toJSONString());
        Files.write(folder.resolve("secret.txt"), "s".getBytes(StandardCharsets.UTF_8));
        // a blank player token: the player service refuses the edit
        post("/token/info/del?type=player", "");
        // A token of a single space is stored, and the image edit then fails with bsuccess false.
        post("/token/info", "{\"type\":\"player\",\"token\":\" \"}");
        try (Game game = new Game()) {
            JSONObject image = game.ask("InvokeFeature", 1, new JSONObject().fluentPut("apitype", "imageModify")
                    .fluentPut("mgsdata", "{\"wholeBodyImage\":\"https://img.test/body.png\"}"));
            assertThat(image.getBoolean("bsuccess")).isFalse();

            // no file outside the game folder is reached
            JSONObject outside = feature(game, 2, "fileSysRead", new JSONObject().fluentPut("fileDir", "..").fluentPut("fileName", "secret.txt"));
            assertThat(outside.getString("result")).isEqualTo("failed");
            assertThat(outside.getString("failedType")).isEqualTo("other");
            assertThat(outside.getString("content")).isEmpty();
        }
    }

    /**
     * Calls feature() with fixed params for saves/slot1.txt; content is null for every call except
     * the write.
     */
    private static JSONObject file(Game game, int messageId, String feature, String content) throws Exception {
        return feature(game, messageId, feature, new JSONObject().fluentPut("fileDir", "saves").fluentPut("fileName", "slot1.txt")
                .fluentPut("content", content));
    }

    /**
     * Each reply must carry the same feature name; the request params travel as a JSON string, and
     * the reply's params come back as a JSON object.
     */
    private static JSONObject feature(Game game, int messageId, String feature, JSONObject params) throws Exception {
        JSONObject data = game.ask(FEATURE, messageId, new JSONObject().fluentPut("feature", feature).fluentPut("params", params.toJSONString()));
        assertThat(data.getString("feature")).isEqualTo(feature);
        return data.getJSONObject("params");
    }
}
