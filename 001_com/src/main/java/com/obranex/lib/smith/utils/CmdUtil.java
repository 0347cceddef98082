/*
 * Runs an external command through Runtime.exec with an optional environment and working
 * directory, and gathers its output into a CmdResult. Two async tasks drain standard output and
 * standard error at the same time, each through monitorToString, which applies the chosen
 * CmdOutputOption to every line. Cmd then waits for the exit, with or without a timeout, joins the
 * readers when the process has ended, and marks success for exit code 0. The result's option must
 * be set before the readers start, and setSuccess must run after they finish, because both depend
 * on that shared state.
 */
package com.obranex.lib.smith.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmdUtil {
    private final static Logger log = LoggerFactory.getLogger("CmdUtil");

    private final static Runtime runtime = Runtime.getRuntime();

    /**
     * NONE reads and discards, ONLY_LOG logs each line at info, ONLY_STRING_LIST keeps lines in
     * the result, and STRING_AND_BUFFER keeps both the lines and the raw standard output bytes.
     */
    public enum CmdOutputOption {
        NONE,
        ONLY_LOG,
        ONLY_STRING_LIST,
        STRING_AND_BUFFER,
    }

    /**
     * A null timeOutUnit makes Cmd wait with no limit; timeOut is read only when a unit is set.
     */
    @Data
    public static class CmdOption {
        private CmdOutputOption outputOption;
        private TimeUnit timeOutUnit;
        private Integer timeOut;

        public CmdOption() {

        }
        public CmdOption(CmdOutputOption outputOption, TimeUnit timeOutUnit, Integer timeOut) {
            this.outputOption = outputOption;
            this.timeOutUnit = timeOutUnit;
            this.timeOut = timeOut;
        }

        public CmdOption(CmdOutputOption outputOption) {
            this.outputOption = outputOption;
            this.timeOutUnit = null;
            this.timeOut = null;
        }

        /**
         * Shared constant that logs output and waits with no time limit.
         */
        public static final CmdOption ONLY_LOG_NOT_TIMER_OUT = new CmdOption(CmdOutputOption.ONLY_LOG, null, null);
    }
    @Getter
    @Setter
    public static class CmdResult {
        /**
         * Cmd sets this to true only when the exit code is 0.
         */
        private boolean success = false;
        private CmdOutputOption option;
        private List<String> stdOutput = new ArrayList<>();
        private List<String> stdError = new ArrayList<>();
        /**
         * Filled only by setSuccess; its position is at the end, so a reader must flip it before
         * reading the bytes.
         */
        private ByteBuffer byteData;
        /**
         * Filled by the stdout reader only under STRING_AND_BUFFER; otherwise it stays empty.
         */
        private byte[] outputBytes = new byte[0];

        public CmdResult() {
            this.option = CmdOutputOption.NONE;
        }

        /**
         * Only a true value with STRING_AND_BUFFER builds byteData, and it holds the bytes of
         * standard output as the command wrote them.
         */
        public void setSuccess(boolean success) {
            this.success = success;
            if (this.success && option == CmdOutputOption.STRING_AND_BUFFER) {
                byteData = ByteBuffer.wrap(outputBytes).position(outputBytes.length);
            }
        }

        /**
         * Sums string lengths over all stdout lines, without line terminators because readLine
         * strips them; for example ["ab", "c"] gives 3.
         */
        public long getOutputStringSize() {
            long ret = 0;
            for (String i : getStdOutput()) {
                ret += i.length();
            }
            return ret;
        }
    }

    /**
     * Reads the stream line by line until end of stream. With NONE or null the lines are read and
     * discarded.
     */
    private static void monitorToString(InputStream in, List<String> ret, CmdOutputOption option)
            throws IOException {
        // The no-op default still drains the stream, which matters because a child process whose
        // pipe fills up can block.
        VarOp.Apply<String> apply = line -> { };

        if (option == CmdOutputOption.ONLY_STRING_LIST ||
                option == CmdOutputOption.STRING_AND_BUFFER) {
            apply = ret::add;
        } else if (option == CmdOutputOption.ONLY_LOG) {
            apply = log::info;
        }

        // Decodes as UTF-8, and closing the reader also closes the process stream.
        try (InputStreamReader inputReader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            try (BufferedReader bufferedReader = new BufferedReader(inputReader)) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    apply.on(line);
                }
            }
        }
    }

    /**
     * A null env inherits this JVM's environment, and an empty workspace runs in the current
     * directory. Runtime.exec(String) splits the command on whitespace, so quotes are not honored.
     * setThreadInnerFunction receives the thread name of each reader task.
     */
    public static CmdResult Cmd(String []env,
                                String workspace, String command, CmdOption option,
                                Consumer<String> setThreadInnerFunction)
            throws IOException, InterruptedException {
        CmdResult ret = new CmdResult();
        // This is set before the readers start because both read ret.option to decide how to
        // handle lines.
        ret.setOption(option.outputOption);

        Process process = runtime.exec(command, env, workspace.isEmpty() ? null : new File(workspace));

        // The two streams are read concurrently, so neither pipe fills while the other is being
        // drained.
        CompletableFuture<Void> outReader = CompletableFuture.runAsync(() -> {
            try {
                if (Objects.nonNull(setThreadInnerFunction)) {
                    setThreadInnerFunction.accept(Thread.currentThread().getName());
                }
                InputStream out = process.getInputStream();
                if (ret.option == CmdOutputOption.STRING_AND_BUFFER) {
                    // Kept as bytes, so binary output such as a tar stream is not changed by the
                    // line reading below.
                    ret.outputBytes = out.readAllBytes();
                    // The same bytes are fed back to the line reader, so stdOutput is filled in
                    // this mode too.
                    out = new ByteArrayInputStream(ret.outputBytes);
                }
                monitorToString(out, ret.stdOutput, ret.option);
            } catch (IOException e) {
                log.error("Cmd Input: {}", command, e);
            }
        }, Async.INFINITE);

        CompletableFuture<Void> errReader = CompletableFuture.runAsync(() -> {
            try {
                if (Objects.nonNull(setThreadInnerFunction)) {
                    setThreadInnerFunction.accept(Thread.currentThread().getName());
                }
                monitorToString(process.getErrorStream(), ret.stdError, ret.option);
            } catch (IOException e) {
                log.error("Cmd Error: {}", command, e);
            }
        }, Async.INFINITE);

        // The value stays -1 on a timeout, which leaves success false.
        int code = -1;

        if (option.timeOutUnit == null) {
            code = process.waitFor();
        } else {
            // The elapsed time is reported in stdError and the log; for example, a 5 SECONDS
            // timeout reports roughly 5000 ms.
            long beginTime = System.currentTimeMillis();
            if (process.waitFor(option.timeOut, option.timeOutUnit)) {
                code = process.exitValue();
            } else {
                long endTime = System.currentTimeMillis();
                ret.stdError.add(String.format("command:[%s] time out %d ms.", command, endTime - beginTime));
                log.error("command:[{}] time out {} ms.", command, endTime - beginTime);
                // destroy only requests termination and does not wait for it.
                process.destroy();
            }
        }

        // Waits for both readers unless the command was left running after a timeout, so the
        // output is complete.
        if (!process.isAlive()) {
            CompletableFuture.allOf(outReader, errReader).join();
        }
        // setSuccess runs after the readers join, so outputBytes is complete when byteData wraps
        // it.
        if (code == 0) {
            ret.setSuccess(true);
        }

        return ret;
    }

    /**
     * Same as the full form, without a thread-name callback.
     */
    public static CmdResult Cmd(String []env, String workspace, String command,
                                CmdOption option) throws IOException, InterruptedException {
        return Cmd(env, workspace, command, option, null);
    }

    /**
     * Waits with no time limit and uses the given output handling.
     */
    public static CmdResult Cmd(String []env, String workspace, String command,
                                CmdOutputOption outputOption) throws IOException, InterruptedException {
        return Cmd(env, workspace, command, new CmdOption(outputOption), null);
    }
}
