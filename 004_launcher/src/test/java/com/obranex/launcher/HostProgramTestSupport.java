package com.obranex.launcher;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/**
 * Host programs for the job tests: the stand-ins of stubs/launcher-bin (on the tests' PATH, see the pom)
 * copied to the paths the launcher computes, and waiting for what they or the launcher do in the background.
 */
abstract class HostProgramTestSupport extends JobTestSupport {

    /**
     * If no PATH folder holds host-program, orElseThrow throws and the class cannot initialise.
     */
    static final Path STAND_INS = Stream.of(System.getenv("PATH").split(File.pathSeparator)).map(Paths::get)
            .filter(dir -> Files.exists(dir.resolve("host-program"))).findFirst().orElseThrow();

    /**
     * The editor/game stand-in at {@code target}; it writes its arguments to "{@code target}.args".
     */
    static Path hostProgram(Path target) throws Exception {
        Files.createDirectories(target.getParent());
        // COPY_ATTRIBUTES keeps the file's permissions, so the launcher can run the copy; the copy
        // throws if target already exists.
        return Files.copy(STAND_INS.resolve("host-program"), target, StandardCopyOption.COPY_ATTRIBUTES);
    }

    static List<String> arguments(Path hostProgram) throws Exception {
        // The program writes this file only once the launcher has started it, so the test waits
        // for it.
        Path args = hostProgram.resolveSibling(hostProgram.getFileName() + ".args");
        await(() -> Files.exists(args));
        return Files.readAllLines(args, StandardCharsets.UTF_8);
    }

    /**
     * The game's side of ws://…/communication/game: sends a message, returns the launcher's answer.
     */
    static final class Game extends Client {
        Game() throws InterruptedException {
            super("game");
        }

        /**
         * The answer must carry the same messageId; a message for another id fails the assertion
         * instead of being skipped.
         */
        JSONObject ask(String action, int messageId, JSONObject data) throws InterruptedException {
            socket.sendText(new JSONObject().fluentPut("action", action).fluentPut("messageId", messageId)
                    .fluentPut("data", data).toJSONString(), true).join();
            JSONObject json = JSON.parseObject(next());
            assertThat(json.getInteger("messageId")).isEqualTo(messageId);
            return json.getJSONObject("data");
        }
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 100 ms and fails the test after 15 s.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.call()) {
            assertThat(System.currentTimeMillis()).as("waited 15 s").isLessThan(end);
            Thread.sleep(100);
        }
    }
}
