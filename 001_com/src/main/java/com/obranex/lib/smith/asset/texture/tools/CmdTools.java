/*
 * Runs external commands and copies their output to the log. call starts the process, and call0
 * reads stdout and stderr on background tasks while the caller waits for the exit code, which is
 * logged with the joined command and returned.
 */
package com.obranex.lib.smith.asset.texture.tools;

import com.obranex.lib.smith.utils.Async;
import com.obranex.lib.smith.utils.VarOp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmdTools {
    private static final Logger log = LoggerFactory.getLogger(CmdTools.class);
    private static final Runtime runtime = Runtime.getRuntime();

    /**
     * Reads to end of stream and then closes it; an IOException is logged and not rethrown.
     */
    static void read(InputStream in, Charset charset, VarOp.Apply<String> onLine) {
        try (InputStreamReader iReader = new InputStreamReader(in, charset)) {
            try (BufferedReader bReader = new BufferedReader(iReader)) {
                String line;
                while ((line = bReader.readLine()) != null) {
                    onLine.on(line);
                }
            }
        } catch (IOException e) {
            log.error("cmd output IOException", e);
        }
    }

    private static int call0(Process process) throws InterruptedException {
        // ISO-8859-1 maps every byte to one character, so decoding never fails on any output.
        Charset charset = StandardCharsets.ISO_8859_1;
        // Both pipes are drained while waitFor blocks, so a child that fills its output pipe
        // cannot stall. Lines may still be logged after the exit line.
        Async.INFINITE.execute(() -> read(process.getInputStream(), charset, log::info));
        Async.INFINITE.execute(() -> read(process.getErrorStream(), charset, log::error));
        return process.waitFor();
    }

    static int call(String[] cmd) throws IOException, InterruptedException {
        // The joined string is used only for logging; exec receives the array, so arguments that
        // contain spaces stay whole.
        String cmdFull = String.join(" ", cmd);
        Process process = runtime.exec(cmd);
        int code = call0(process);
        log.info("{} | exit with {}", cmdFull, code);
        return code;
    }

    static int call(Collection<String> cmd) throws IOException, InterruptedException {
        return call(cmd.toArray(new String[0]));
    }
}
