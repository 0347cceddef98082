/*
 * Runs native commands through Runtime.exec. The call variants start the process and hand stdout
 * and stderr to two background readers, so neither pipe fills up and blocks the child, then wait
 * for the exit code. Output lines reach the info and error logs only when isShow is set. The
 * public call variants log failures and return the exception's hash code. executeCommand instead
 * collects stdout into a string.
 */
package com.obranex.launcher.service;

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
   * The stream is read to the end even when isShow is false, so the pipe is always drained.
   */
  static void read(InputStream in, Charset charset, VarOp.Apply<String> onLine, boolean isShow) {
    try (
        InputStreamReader iReader = new InputStreamReader(in, charset);
        BufferedReader bReader = new BufferedReader(iReader);
    ) {
      String line;
      while ((line = bReader.readLine()) != null) {
        if (isShow) onLine.on(line);
      }
    } catch (IOException e) {
      log.error("cmd output IOException", e);
    }
  }

  /**
   * invoke process
   * @param process the process
   * @return exit code
   * @throws InterruptedException if {@link Process#waitFor()} interrupted
   */
  private static int call0(Process process, boolean isShow) throws InterruptedException {
    // ISO-8859-1 maps every byte to one character, so decoding never fails; multi-byte text is
    // logged byte by byte as Latin-1 characters.
    Charset charset = StandardCharsets.ISO_8859_1;
    Async.INFINITE.execute(() -> read(process.getInputStream(),   charset, log::info , isShow));
    Async.INFINITE.execute(() -> read(process.getErrorStream(), charset, log::error, isShow));
    // The readers run asynchronously, so output lines can still be logged after the exit code has
    // been returned.
    return process.waitFor();
  }

  /**
   * 运行本地命令
   * @param cmd 带空格等信息的命令
   * @return 进程退出码
   * @throws IOException          try(cmd)发生IO异常
   * @throws InterruptedException try(cmd){}发生中断
   */
  static int call(String[] cmd) throws IOException, InterruptedException {
    // This package-private form always shows output and lets IO and interrupt exceptions reach the
    // caller.
    String cmdFull = String.join(" ", cmd);
    int code = call0(runtime.exec(cmd), true);
    log.info("{} | exit with {}", cmdFull, code);
    return code;
  }

  /**
 * 运行本地命令
 * @param cmd 带空格等信息的命令
 * @param isShow 是否输出日志
 * @return 进程退出码
 */
public static int call(String cmd, boolean isShow) {
    int code = 0;
    try {
        // The single-string form is split on whitespace by Runtime.exec without honoring quotes,
        // so a path with spaces becomes several arguments.
        code = call0(runtime.exec(cmd), isShow);

        log.info("{} | exit with {}", cmd, code);
    } catch (IOException | InterruptedException e) {
        log.error("cmd output Exception:", e);
        // The exception's hash code stands in for an exit code here.
        code = e.hashCode();
    }
    return code;
}

  /**
   * 运行本地命令
   * @param cmd 命令及其各个参数
   * @param isShow 是否输出日志
   * @return 进程退出码
   */
  public static int call(String[] cmd, boolean isShow) {
    int code = 0;
    try {
      // The array form passes each element to the process as exactly one argument.
      code = call0(runtime.exec(cmd), isShow);

      log.info("{} | exit with {}", String.join(" ", cmd), code);
    } catch (IOException | InterruptedException e) {
      log.error("cmd output Exception:", e);
      code = e.hashCode();
    }
    return code;
  }

  /**
   * 运行本地命令
   * @param cmd 带空格等信息的命令
   * @return 进程退出码
   * @throws IOException          try(cmd)发生IO异常
   * @throws InterruptedException try(cmd){}发生中断
   */
  static int call(Collection<String> cmd) throws IOException, InterruptedException {
    // Converts to an array and reuses the throwing, always-showing form.
    return call(cmd.toArray(new String[0]));
  }


    public static String executeCommand(String command) {
        try {
            // Only stdout is read, decoded with the platform default charset, and each line is
            // followed by a newline; the exit code is ignored, and failure returns an empty
            // string.
            Process process = runtime.exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder output = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append("\n");
            }
            process.waitFor();
            reader.close();

            return output.toString();
        } catch (IOException | InterruptedException e) {
            log.error("cmd output Exception:", e);
            return "";
        }
    }

}
