/*
 * Checks the launcher's install registry and the programs it starts from an install. It posts
 * install records and then inspects the answers, the files on disk and the argument files written
 * by host-program copies. The first test registers, lists and marks installs, then runs the
 * deletion method taken from Spring's ScheduledTaskHolder on the test thread. The second test
 * opens the editor and the mobile game from a registered install, and the game run is checked
 * through a websocket client. The install helper builds the folder shape that the listing keeps:
 * WindowsNoEditor/editor.exe below the install folder.
 */
package com.obranex.launcher;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.scheduling.config.FixedRateTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.scheduling.support.ScheduledMethodRunnable;

/**
 * Launcher install registry, opening the editor and the mobile game (host-program stand-ins at the paths
 * the launcher computes on this OS), the scheduled clean-up of installs marked for deletion.
 */
class LauncherInstallJobTest extends HostProgramTestSupport {

    /**
     * The install type that every record posted and queried here carries.
     */
    private static final String EDITOR = "Overseas_Editor_Win64";

    @TempDir
    Path dir;

    /**
     * Spring's holder of registered scheduled tasks, used to find the deletion method and run it
     * directly.
     */
    @Resource
    private ScheduledTaskHolder scheduledTasks;

    @Test
    void installsAreRegisteredListedAndMarkedForDeletion() throws Exception {
        Path first = install("first");
        Path second = install("second");
        // bare has no WindowsNoEditor executable, so the listing must drop it even though it
        // receives a record.
        Path bare = Files.createDirectories(dir.resolve("bare"));

        // The body holds no distribution or env, so the launcher fills them in. statusCode is 1
        // for this record, against 2 after /launcher/delete/info further down.
        JSONObject saved = postJson("/launcher/info", info(first, "1.0.1").toJSONString()).getJSONObject("data");
        assertThat(saved.getString("distribution")).isEqualTo("oversea");
        assertThat(saved.getString("env")).isEqualTo("test");
        assertThat(saved.getInteger("statusCode")).isEqualTo(1);
        // one row per path: posting it again updates it
        postJson("/launcher/info", info(first, "1.0.2").toJSONString());
        postJson("/launcher/info", info(second, "1.2.0").toJSONString());
        postJson("/launcher/info", info(bare, "9.9.9").toJSONString());
        assertThat(getJson("/launcher/info?path=" + first).getJSONObject("data").getString("version")).isEqualTo("1.0.2");
        // Both the plain and the /v1 paths look a record up by path and return the version posted
        // last.
        assertThat(getJson("/v1/launcher/info?path=" + second).getJSONObject("data").getString("version")).isEqualTo("1.2.0");

        // the list keeps installs holding WindowsNoEditor/*.exe and forgets the others
        assertThat(paths(getJson("/launcher/info/all?type=" + EDITOR).getJSONArray("data")))
                .contains(first.toString(), second.toString()).doesNotContain(bare.toString());
        // Once the listing has dropped bare, a lookup by its path finds no record.
        assertThat(getJson("/launcher/info?path=" + bare).getJSONObject("data")).isNull();
        // Among the remaining installs of this type, 1.2.0 beats 1.0.2. bare's 9.9.9 would be
        // higher still, so this also shows that its record is gone.
        assertThat(postJson("/launcher/latest/version", new JSONObject().fluentPut("type", EDITOR).toJSONString())
                .getJSONObject("data").getString("version")).isEqualTo("1.2.0");

        JSONArray marked = postJson("/launcher/delete/info", new JSONObject().fluentPut("path", second.toString()).toJSONString())
                .getJSONArray("data");
        // The marked record now carries statusCode 2, and the answer lists only that install.
        assertThat(marked.getJSONObject(0).getInteger("statusCode")).isEqualTo(2);
        assertThat(paths(marked)).containsExactly(second.toString());

        // BatchDeleteLauncherInfoJob is scheduled every 50 s; once /run/job set it ready, a run removes the
        // marked install (folder and row). The test runs the scheduled task itself rather than wait up to 50 s.
        Runnable job = scheduledTasks.getScheduledTasks().stream().map(task -> task.getTask())
                .filter(task -> task instanceof FixedRateTask && ((FixedRateTask) task).getInterval() == 50_000L)
                .map(task -> task.getRunnable())
                .filter(run -> ((ScheduledMethodRunnable) run).getMethod().getName().equals("deleteLauncherInfo"))
                .findFirst().orElseThrow();
        assertThat(postJson("/run/job", "").getInteger("code")).isEqualTo(200);
        job.run();
        // Both conditions must hold at once: the folder of second is deleted and its lookup
        // returns no data.
        await(() -> !Files.exists(second) && getJson("/launcher/info?path=" + second).get("data") == null);
        // The unmarked install keeps its files and its statusCode of 1.
        assertThat(first.resolve("WindowsNoEditor")).exists();
        assertThat(getJson("/launcher/info?path=" + first).getJSONObject("data").getInteger("statusCode")).isEqualTo(1);
    }

    @Test
    void editorAndGameStartFromTheInstall() throws Exception {
        Path install = install("open");
        Path editor = install.resolve("WindowsNoEditor").resolve("editor.exe");
        // parameter.json names the start file relative to the install, and that file is the editor
        // copy that records its arguments.
        Files.write(install.resolve("WindowsNoEditor\\MW\\Content\\StartParameter\\parameter.json"),
                "{\"START_PATH\":\"WindowsNoEditor/editor.exe\"}".getBytes(StandardCharsets.UTF_8));
        // The game executable is a further host-program copy, so its arguments land in a sibling
        // .args file.
        Path game = hostProgram(install.resolve("WindowsNoEditor\\MetaWorldMobile.exe"));
        Path project = Files.createDirectories(dir.resolve("project"));

        // the editor opens only from a registered install
        JSONObject open = new JSONObject().fluentPut("path", install.toString()).fluentPut("projectPath", project.toString());
        // Before the install is registered, opening fails with code 500.
        assertThat(postJson("/launcher/editor/project/open", open.toJSONString()).getInteger("code")).isEqualTo(500);
        postJson("/launcher/info", info(install, "1.0.0").toJSONString());
        assertThat(postJson("/launcher/editor/project/open", open.toJSONString()).getInteger("code")).isEqualTo(200);
        // arguments() waits for editor.exe.args to appear. The editor must receive the project
        // path, the launcher's own port and the launcher flags.
        assertThat(arguments(editor)).contains("-ProjectPath=" + project, "-bislauncher", "-RunType=1", "-ServicePort=" + PORT);

        // args is a JSON string nested inside the body, and the game receives each field as
        // key:value, so gender 2 becomes gender:2.
        String args = new JSONObject().fluentPut("gameid", "g-8").fluentPut("MgsGameId", "mgs-8").fluentPut("userid", "u-8")
                .fluentPut("gender", 2).toJSONString();
        JSONObject openGame = new JSONObject().fluentPut("path", install.toString()).fluentPut("args", args);
        // a game that holds MetaWorldSaved/Saved/launcher.lock is running: no second one
        Path lock = Files.createDirectories(install.resolve("MetaWorldSaved").resolve("Saved")).resolve("launcher.lock");
        // An OS file lock on launcher.lock is held only for the duration of the try, so the
        // launcher sees a running game. The lock is released before the second attempt.
        try (FileChannel channel = FileChannel.open(lock, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
             FileLock held = channel.lock()) {
            assertThat(postJson("/launcher/mobile/game/open", openGame.toJSONString()).getInteger("code")).isEqualTo(500);
        }
        // No .args file exists, so the refused call did not start the game copy.
        assertThat(game.resolveSibling(game.getFileName() + ".args")).doesNotExist();

        // The client registers as launcher before the game is opened, so it is already connected
        // when the game ends.
        try (Client client = new Client("launcher")) {
            assertThat(postJson("/launcher/mobile/game/open", openGame.toJSONString()).getInteger("code")).isEqualTo(200);
            // launchurl gives the game the websocket address to connect back to, on the launcher's
            // PORT.
            assertThat(arguments(game)).contains("gameid:g-8", "userid:u-8", "gender:2", "MgsGameId:mgs-8",
                    "launchurl:ws://127.0.0.1:" + PORT + "/communication/game");
            // when the game ends, the clients are told
            JSONObject ending = JSON.parseObject(client.next());
            assertThat(ending.getString("action")).isEqualTo("endingGame");
            // The notice names the game by its MgsGameId (mgs-8), not by gameid.
            assertThat(ending.getJSONObject("data").getString("gameId")).isEqualTo("mgs-8");
        }
    }

    /**
     * An install folder as the list looks for it: WindowsNoEditor/*.exe (here the editor stand-in).
     */
    private Path install(String name) throws Exception {
        // Only the folder path is returned; the executable sits in WindowsNoEditor below it.
        Path install = dir.resolve(name);
        hostProgram(install.resolve("WindowsNoEditor").resolve("editor.exe"));
        return install;
    }

    /**
     * Body for /launcher/info: the path, the version and the EDITOR type.
     */
    private static JSONObject info(Path path, String version) {
        return new JSONObject().fluentPut("path", path.toString()).fluentPut("version", version).fluentPut("type", EDITOR);
    }

    private static List<String> paths(JSONArray infos) {
        return infos.stream().map(i -> ((JSONObject) i).getString("path")).collect(Collectors.toList());
    }
}
