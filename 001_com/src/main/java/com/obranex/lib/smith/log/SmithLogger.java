/*
 * Adapts the plain slf4j Logger overloads for trace, debug, info, warn and error: each one checks
 * the configured level first, the format variants fill "{}" placeholders, and each takes one
 * millisecond timestamp and passes its result to logUploadAndOutput. That method prints a
 * formatted line to standard output and appends the same line to the mapped file store. When
 * upload is enabled, it also copies the SmithMDC context into the inner logger's index and sends
 * the message either as a big log or as a per-level text log. A "flag" entry in SmithMDC marks a
 * call in progress so that nested logging stops after printing, and a finally block clears it
 * again. The Throwable overloads append the stack trace to both the printed line and the uploaded
 * text.
 */
package com.obranex.lib.smith.log;

import com.obranex.lib.smith.log.config.LogConfigManager;
import com.obranex.lib.smith.log.core.InnerSmithLogger;
import com.obranex.lib.smith.log.core.InnerSmithLoggerFactory;
import com.obranex.lib.smith.log.enums.LogLevelEnum;
import com.obranex.lib.smith.log.mdc.SmithMDC;
import com.obranex.lib.smith.utils.LazyInit;
import com.obranex.lib.smith.utils.TimeFmt;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * @description: 日志处理类，实现了 slf4j.Logger 的方法，并优化了输出格式
 */

public class SmithLogger implements Logger, Serializable {
  private static final long serialVersionUID = 5922953919060916224L;
  /**
   * LazyInit receives a supplier rather than an instance, so the inner logger is built from the
   * domain's logger context only when get() runs that supplier, not while this object is
   * constructed.
   */
  private final LazyInit<InnerSmithLogger> innerSmithLogger =
      new LazyInit<>(
          () -> InnerSmithLoggerFactory.getLoggerContext(LogConfigManager.getDomain())
              .createLogger());

  /**
   * Logger name given by the factory; it appears in every console line and is passed with each
   * text or big-log upload.
   */
  private String name;

  public SmithLogger(String name) {
    this.name = name;
  }

  /**
   * @description: 依次用 argArray 中的参数替换 msg 中的 {} 占位符
   */
  public String toLogInfo(String msg, Object... argArray) {
    // Each argument replaces the first "{}" still present, and every search starts again at index
    // 0, so a "{}" inside an already inserted value is filled by the next argument. Once no
    // placeholder remains, the leftover arguments are dropped, and placeholders without an
    // argument stay literal: ("x{} y{}", 1) gives "x1 y{}".
    StringBuilder sb = new StringBuilder(msg);
    for (Object o : argArray) {
      // Null arguments fill their placeholder as "null". For example, ("a{} b{}", null, 5) gives
      // "anull b5".
      int start = sb.indexOf("{}");
      int end = sb.indexOf("{}") + "{}".length();
      // This check must come before replace: with no placeholder left, start is -1 and end is 1,
      // which is not a valid range for replace.
      if (start == -1) {
        return sb.toString();
      }
      sb = sb.replace(start, end, String.valueOf(o));
    }
    return sb.toString();
  }

  @Override
  @Deprecated
  public String getName() {
    return null;
  }

  @Override
  @Deprecated
  public boolean isTraceEnabled() {
    return false;
  }

  @Override
  public void trace(String msg) {
    // The level check runs before any formatting or clock read, so a disabled level costs only the
    // LogConfigManager lookup.
    if (!traceContinue()) {
      return;
    }
    // One timestamp feeds both the console line and the upload, so the two records carry the same
    // time.
    long totalMilliSeconds = System.currentTimeMillis();
    String logOutput = outputString(msg, totalMilliSeconds, LogLevelEnum.TRACE.getMsg());
    // format is null for the message-only overloads, so an oversized message here falls back to
    // its own first 20 characters when handed to bigLog.
    logUploadAndOutput(logOutput, totalMilliSeconds, msg, null, LogLevelEnum.TRACE);
  }

  @Override
  public void trace(String format, Object arg) {
    if (!traceContinue()) {
      return;
    }
    // The raw template travels alongside the filled message, and for an oversized message bigLog
    // receives it in place of a 20-character prefix.
    String msg = toLogInfo(format, arg);
    long totalMilliSeconds = System.currentTimeMillis();
    String logOutput = outputString(msg, totalMilliSeconds, LogLevelEnum.TRACE.getMsg());
    logUploadAndOutput(logOutput, totalMilliSeconds, msg, format, LogLevelEnum.TRACE);
  }

  @Override
  public void trace(String format, Object arg1, Object arg2) {
    if (!traceContinue()) {
      return;
    }
    String msg = toLogInfo(format, arg1, arg2);
    long totalMilliSeconds = System.currentTimeMillis();
    String logOutput = outputString(msg, totalMilliSeconds, LogLevelEnum.TRACE.getMsg());
    logUploadAndOutput(logOutput, totalMilliSeconds, msg, format, LogLevelEnum.TRACE);
  }

  @Override
  public void trace(String format, Object... arguments) {
    if (!traceContinue()) {
      return;
    }
    String msg = toLogInfo(format, arguments);
    long totalMilliSeconds = System.currentTimeMillis();
    String logOutput = outputString(msg, totalMilliSeconds, LogLevelEnum.TRACE.getMsg());
    logUploadAndOutput(logOutput, totalMilliSeconds, msg, format, LogLevelEnum.TRACE);
  }

  @Override
  public void trace(String msg, Throwable t) {
    if (!traceContinue()) {
      return;
    }
    long totalMilliSeconds = System.currentTimeMillis();
    // Element 0 is the console line with the stack trace appended. Element 1 is the message plus
    // stack trace, and it becomes the uploaded text, so the size limit in logUploadAndOutput
    // measures the trace as well.
    List<String> logOutput =
        exceptionOutputString(msg, totalMilliSeconds, LogLevelEnum.TRACE.getMsg(), t);
    logUploadAndOutput(
        logOutput.get(0), totalMilliSeconds, logOutput.get(1), null, LogLevelEnum.TRACE);
  }

  @Override
  @Deprecated
  public boolean isTraceEnabled(Marker marker) {
    return false;
  }

  @Override
  @Deprecated
  public void trace(Marker marker, String msg) {
    ;
  }

  @Override
  @Deprecated
  public void trace(Marker marker, String format, Object arg) {
    ;
  }

  @Override
  @Deprecated
  public void trace(Marker marker, String format, Object arg1, Object arg2) {
    ;
  }

  @Override
  @Deprecated
  public void trace(Marker marker, String format, Object... argArray) {
    ;
  }

  @Override
  @Deprecated
  public void trace(Marker marker, String msg, Throwable t) {
    ;
  }

  @Override
  @Deprecated
  public boolean isDebugEnabled() {
    return false;
  }

  @Override
  public void debug(String msg) {
    if (!debugContinue()) {
      return;
    }
    long totalMilliSeconds = System.currentTimeMillis();
    String logOutput = outputString(msg, totalMilliSeconds, LogLevelEnum.DEBUG.getMsg());
    logUploadAndOutput(logOutput, totalMilliSeconds, msg, null, LogLevelEnum.DEBUG);
  }

  @Override
  public void debug(String format, Object arg) {
    if (!debugContinue()) {
      return;
    }
    String msg = toLogInfo(format, arg);
    long totalMilliSeconds = System.currentTimeMillis();
    String logOutput = outputString(msg, totalMilliSeconds, LogLevelEnum.DEBUG.getMsg());
    logUploadAndOutput(logOutput, totalMilliSeconds, msg, format, LogLevelEnum.DEBUG);
  }

  @Override
  public void debug(String format, Object arg1, Object arg2) {
    if (!debugContinue()) {
      return;
    }
    String msg = toLogInfo(format, arg1, arg2);
    long totalMilliSeconds = System.currentTimeMillis();
    String logOutput = outputString(msg, totalMilliSeconds, LogLevelEnum.DEBUG.getMsg());
    logUploadAndOutput(logOutput, totalMilliSeconds, msg, format, LogLevelEnum.DEBUG);
  }

  @Override
  public void debug(String format, Object... arguments) {
    if (!debugContinue()) {
      return;
    }
    String msg = toLogInfo(format, arguments);
    long totalMilliSeconds = System.currentTimeMillis();
    String logOutput = outputString(msg, totalMilliSeconds, LogLevelEnum.DEBUG.getMsg());
    logUploadAndOutput(logOutput, totalMilliSeconds, msg, format, LogLevelEnum.DEBUG);
  }

  @Override
  public void debug(String msg, Throwable t) {
    if (!debugContinue()) {
      return;
    }
    long totalMilliSeconds = System.currentTimeMillis();
    List<String> logOutput =
        exceptionOutputString(msg, totalMilliSeconds, LogLevelEnum.DEBUG.getMsg(), t);
    logUploadAndOutput(
        logOutput.get(0), totalMilliSeconds, logOutput.get(1), null, LogLevelEnum.DEBUG);
  }

  @Override
  @Deprecated
  public boolean isDebugEnabled(Marker marker) {
    return false;
  }

  @Override
  @Deprecated
  public void debug(Marker marker, String msg) {
    ;
  }

  @Override
  @Deprecated
  public void debug(Marker marker, String format, Object arg) {
    ;
  }

  @Override
  @Deprecated
  public void debug(Marker marker, String format, Object arg1, Object arg2) {
    ;
  }

  @Override
  @Deprecated
  public void debug(Marker marker, String format, Object... arguments) {
    ;
  }

  @Override
  @Deprecated
  public void debug(Marker marker, String msg, Throwable t) {
    ;
  }

  @Override
  @Deprecated
  public boolean isInfoEnabled() {
    return false;
  }

  @Override
  public void info(String msg) {
    if (!infoContinue()) {
      return;
    }
    long totalMilliSeconds = System.currentTimeMillis();
    String outputMsg = outputString(msg, totalMilliSeconds, LogLevelEnum.INFO.getMsg());
    logUploadAndOutput(outputMsg, totalMilliSeconds, msg, null, LogLevelEnum.INFO);
  }

  @Override
  public void info(String format, Object arg) {
    if (!infoContinue()) {
      return;
    }
    String msg = toLogInfo(format, arg);
    long totalMilliSeconds = System.currentTimeMillis();
    String logOutput = outputString(msg, totalMilliSeconds, LogLevelEnum.INFO.getMsg());
    logUploadAndOutput(logOutput, totalMilliSeconds, msg, format, LogLevelEnum.INFO);
  }

  @Override
  public void info(String format, Object arg1, Object arg2) {
    if (!infoContinue()) {
      return;
    }
    String msg = toLogInfo(format, arg1, arg2);
    long totalMilliSeconds = System.currentTimeMillis();
    String logOutput = outputString(msg, totalMilliSeconds, LogLevelEnum.INFO.getMsg());
    logUploadAndOutput(logOutput, totalMilliSeconds, msg, format, LogLevelEnum.INFO);
  }

  @Override
  public void info(String format, Object... arguments) {
    if (!infoContinue()) {
      return;
    }
    String msg = toLogInfo(format, arguments);
    long totalMilliSeconds = System.currentTimeMillis();
    String logOutput = outputString(msg, totalMilliSeconds, LogLevelEnum.INFO.getMsg());
    logUploadAndOutput(logOutput, totalMilliSeconds, msg, format, LogLevelEnum.INFO);
  }

  @Override
  public void info(String msg, Throwable t) {
    if (!infoContinue()) {
      return;
    }
    long totalMilliSeconds = System.currentTimeMillis();
    List<String> logOutput =
        exceptionOutputString(msg, totalMilliSeconds, LogLevelEnum.INFO.getMsg(), t);
    logUploadAndOutput(
        logOutput.get(0), totalMilliSeconds, logOutput.get(1), null, LogLevelEnum.INFO);
  }

  @Override
  @Deprecated
  public boolean isInfoEnabled(Marker marker) {
    return false;
  }

  @Override
  @Deprecated
  public void info(Marker marker, String msg) {
    ;
  }

  @Override
  @Deprecated
  public void info(Marker marker, String format, Object arg) {
    ;
  }

  @Override
  @Deprecated
  public void info(Marker marker, String format, Object arg1, Object arg2) {
    ;
  }

  @Override
  @Deprecated
  public void info(Marker marker, String format, Object... arguments) {
    ;
  }

  @Override
  @Deprecated
  public void info(Marker marker, String msg, Throwable t) {
    ;
  }

  @Override
  @Deprecated
  public boolean isWarnEnabled() {
    return false;
  }

  @Override
  public void warn(String msg) {
    if (!warnContinue()) {
      return;
    }
    long totalMilliSeconds = System.currentTimeMillis();
    String logOutput = outputString(msg, totalMilliSeconds, LogLevelEnum.WARN.getMsg());
    logUploadAndOutput(logOutput, totalMilliSeconds, msg, null, LogLevelEnum.WARN);
  }

  @Override
  public void warn(String format, Object arg) {
    if (!warnContinue()) {
      return;
    }
    String msg = toLogInfo(format, arg);
    long totalMilliSeconds = System.currentTimeMillis();
    String logOutput = outputString(msg, totalMilliSeconds, LogLevelEnum.WARN.getMsg());
    logUploadAndOutput(logOutput, totalMilliSeconds, msg, format, LogLevelEnum.WARN);
  }

  @Override
  public void warn(String format, Object... arguments) {
    if (!warnContinue()) {
      return;
    }
    String msg = toLogInfo(format, arguments);
    long totalMilliSeconds = System.currentTimeMillis();
    String logOutput = outputString(msg, totalMilliSeconds, LogLevelEnum.WARN.getMsg());
    logUploadAndOutput(logOutput, totalMilliSeconds, msg, format, LogLevelEnum.WARN);
  }

  @Override
  public void warn(String format, Object arg1, Object arg2) {
    if (!warnContinue()) {
      return;
    }
    String msg = toLogInfo(format, arg1, arg2);
    long totalMilliSeconds = System.currentTimeMillis();
    String logOutput = outputString(msg, totalMilliSeconds, LogLevelEnum.WARN.getMsg());
    logUploadAndOutput(logOutput, totalMilliSeconds, msg, format, LogLevelEnum.WARN);
  }

  @Override
  public void warn(String msg, Throwable t) {
    if (!warnContinue()) {
      return;
    }
    long totalMilliSeconds = System.currentTimeMillis();
    List<String> logOutput =
        exceptionOutputString(msg, totalMilliSeconds, LogLevelEnum.WARN.getMsg(), t);
    logUploadAndOutput(
        logOutput.get(0), totalMilliSeconds, logOutput.get(1), null, LogLevelEnum.WARN);
  }

  @Override
  @Deprecated
  public boolean isWarnEnabled(Marker marker) {
    return false;
  }

  @Override
  @Deprecated
  public void warn(Marker marker, String msg) {
    ;
  }

  @Override
  @Deprecated
  public void warn(Marker marker, String format, Object arg) {
    ;
  }

  @Override
  @Deprecated
  public void warn(Marker marker, String format, Object arg1, Object arg2) {
    ;
  }

  @Override
  @Deprecated
  public void warn(Marker marker, String format, Object... arguments) {
    ;
  }

  @Override
  @Deprecated
  public void warn(Marker marker, String msg, Throwable t) {
    ;
  }

  @Override
  @Deprecated
  public boolean isErrorEnabled() {
    return false;
  }

  @Override
  public void error(String msg) {
    if (!errorContinue()) {
      return;
    }
    long totalMilliSeconds = System.currentTimeMillis();
    String logOutput = outputString(msg, totalMilliSeconds, LogLevelEnum.ERROR.getMsg());
    logUploadAndOutput(logOutput, totalMilliSeconds, msg, null, LogLevelEnum.ERROR);
  }

  @Override
  public void error(String format, Object arg) {
    if (!errorContinue()) {
      return;
    }
    String msg = toLogInfo(format, arg);
    long totalMilliSeconds = System.currentTimeMillis();
    String logOutput = outputString(msg, totalMilliSeconds, LogLevelEnum.ERROR.getMsg());
    logUploadAndOutput(logOutput, totalMilliSeconds, msg, format, LogLevelEnum.ERROR);
  }

  @Override
  public void error(String format, Object arg1, Object arg2) {
    if (!errorContinue()) {
      return;
    }
    String msg = toLogInfo(format, arg1, arg2);
    long totalMilliSeconds = System.currentTimeMillis();
    String logOutput = outputString(msg, totalMilliSeconds, LogLevelEnum.ERROR.getMsg());
    logUploadAndOutput(logOutput, totalMilliSeconds, msg, format, LogLevelEnum.ERROR);
  }

  @Override
  public void error(String format, Object... arguments) {
    if (!errorContinue()) {
      return;
    }
    String msg = toLogInfo(format, arguments);
    long totalMilliSeconds = System.currentTimeMillis();
    String logOutput = outputString(msg, totalMilliSeconds, LogLevelEnum.ERROR.getMsg());
    logUploadAndOutput(logOutput, totalMilliSeconds, msg, format, LogLevelEnum.ERROR);
  }

  @Override
  public void error(String msg, Throwable t) {
    if (!errorContinue()) {
      return;
    }
    long totalMilliSeconds = System.currentTimeMillis();
    List<String> logOutput =
        exceptionOutputString(msg, totalMilliSeconds, LogLevelEnum.ERROR.getMsg(), t);
    logUploadAndOutput(
        logOutput.get(0), totalMilliSeconds, logOutput.get(1), null, LogLevelEnum.ERROR);
  }

  @Override
  @Deprecated
  public boolean isErrorEnabled(Marker marker) {
    return false;
  }

  @Override
  @Deprecated
  public void error(Marker marker, String msg) {
    ;
  }

  @Override
  @Deprecated
  public void error(Marker marker, String format, Object arg) {
    ;
  }

  @Override
  @Deprecated
  public void error(Marker marker, String format, Object arg1, Object arg2) {
    ;
  }

  @Override
  @Deprecated
  public void error(Marker marker, String format, Object... arguments) {
    ;
  }

  @Override
  @Deprecated
  public void error(Marker marker, String msg, Throwable t) {
    ;
  }

  /**
   * Rebuilds the inner logger's index from SmithMDC. Clearing first keeps keys absent from the
   * current context from carrying over from an earlier call. "flag" is skipped because it is the
   * nesting marker, not context, and a null context map leaves the index empty.
   */
  public void initIndex() {
    innerSmithLogger.get().getIndex().clear();
    Map<String, String> indexMap = SmithMDC.getCopyOfContextMap();
    if (indexMap != null) {
      for (Map.Entry<String, String> item : indexMap.entrySet()) {
        if (item.getKey().equals("flag")) {
          continue;
        }
        innerSmithLogger.get().getIndex().put(item.getKey(), item.getValue());
      }
    }
  }

  /**
   * Synchronized on this logger instance, so calls under one name run one at a time while the
   * index is cleared and refilled; loggers for other names use other instances and are not
   * serialized against this one.
   */
  public synchronized void logUploadAndOutput(
      String outputLog, long totalMilliSeconds, String msg, String format, LogLevelEnum logLevelEnum) {
    // Printing happens before the guard, so a nested call still reaches standard output and only
    // the store write and upload are skipped.
    System.out.println(outputLog);
    // "flag" guards against re-entrant logging from the store/upload path
    if (SmithMDC.get("flag") == null) {
      // A missing flag is seeded as "false" so the equals call below never sees null.
      SmithMDC.put("flag", "false");
    }
    if (SmithMDC.get("flag").equals("true")) {
      return;
    }
    // Set before the store write so that any nested call that sees this flag returns right after
    // printing.
    SmithMDC.put("flag", "true");
    try {
      // Every message reaches the file store even when upload is disabled; the early return below
      // still runs the finally block, which clears the flag.
      innerSmithLogger.get().getLoggerContext().getMappedFileStore().appendData(outputLog + "\n");
      if (!LogConfigManager.getIsUpload()) {
        return;
      }
      initIndex();
      // The limit is compared with the filled message length: with a maximum of 100, a
      // 101-character msg takes the big-log path and a 100-character one takes the per-level path.
      if (msg.length() > LogConfigManager.getMaxMsgSize()) {
        if (format != null) {
          innerSmithLogger.get().bigLog(msg, format, name, totalMilliSeconds, logLevelEnum);
        } else {
          innerSmithLogger.get()
              .bigLog(msg, msg.substring(0, 20), name, totalMilliSeconds, logLevelEnum);
        }

      } else {
        // Each level maps to its own text method; any other enum value falls to default and is
        // stored but not uploaded.
        switch (logLevelEnum) {
          case TRACE:
            innerSmithLogger.get().textTraceLog(msg, name, totalMilliSeconds);
            break;
          case DEBUG:
            innerSmithLogger.get().textDebugLog(msg, name, totalMilliSeconds);
            break;
          case INFO:
            innerSmithLogger.get().textInfoLog(msg, name, totalMilliSeconds);
            break;
          case WARN:
            innerSmithLogger.get().textWarnLog(msg, name, totalMilliSeconds);
            break;
          case ERROR:
            innerSmithLogger.get().textErrorLog(msg, name, totalMilliSeconds);
            break;
          default:
            break;
        }
      }
    } finally {
      // Resetting in finally keeps an exception from the store or upload from leaving the flag at
      // "true", which would make later calls skip storing and uploading.
      SmithMDC.put("flag", "false");
    }
  }
  /**
   * 返回输出格式的 String
   *
   * @param msg               原始信息
   * @param totalMilliSeconds 时间戳（毫秒）
   * @param level             日志级别
   */
  public String outputString(String msg, long totalMilliSeconds, String level) {
    String fields = null;
    // The "flag" entry is removed from the returned map so the nesting marker never shows in the
    // printed fields.
    Map<String, String> indexMap = SmithMDC.getCopyOfContextMap();
    if (indexMap != null) {
      indexMap.remove("flag");
    }
    if (indexMap != null) {
      fields = indexMap.toString();
    } else {
      fields = "{}";
    }
    Thread t = Thread.currentThread();
    // With thread "main" id 1, level text L, name "app", context {user=7} and message "hi", the
    // line reads "<time> [main:1] L app fields:{user=7} - hi"; a null context map prints
    // fields:{}.
    return String.format("%s [%s:%s] %s %s fields:%s - %s",
          TimeFmt.DATE_TIME_ALIGN.fmt(totalMilliSeconds), t.getName(), t.getId(), level, name, fields, msg);
  }

  /**
   * 返回异常信息的输出格式的 List<String>：第一项为完整输出行，第二项为带堆栈的消息
   */
  public List<String>
  exceptionOutputString(String msg, Long totalMilliSeconds, String level, Throwable e) {
    List<String> result = new ArrayList<>(2);
    String logLine = outputString(msg, totalMilliSeconds, level);
    String logMsg = null;
    // The stack trace is rendered once into a StringWriter and reused for both elements; its text
    // is read inside the try block, after printStackTrace has written to it.
    Writer writer = new StringWriter();
    try (PrintWriter printWriter = new PrintWriter(writer)) {
      e.printStackTrace(printWriter);
      logLine += "\n" + writer.toString();
      logMsg = msg + "\n" + writer.toString();
    }

    result.add(logLine);
    result.add(logMsg);
    return result;
  }

  /**
   * Passes when the configured level's code is no greater than INFO's code. For example, with a
   * configured code of 3, a level whose code is 2 is skipped and one whose code is 3 or more
   * passes. The other four gates apply the same rule against their own level.
   */
  public Boolean infoContinue() {
    if (LogConfigManager.getLevel().getCode() <= LogLevelEnum.INFO.getCode()) {
      return true;
    }
    return false;
  }

  public Boolean debugContinue() {
    if (LogConfigManager.getLevel().getCode() <= LogLevelEnum.DEBUG.getCode()) {
      return true;
    }
    return false;
  }

  public Boolean warnContinue() {
    if (LogConfigManager.getLevel().getCode() <= LogLevelEnum.WARN.getCode()) {
      return true;
    }
    return false;
  }

  public Boolean errorContinue() {
    if (LogConfigManager.getLevel().getCode() <= LogLevelEnum.ERROR.getCode()) {
      return true;
    }
    return false;
  }

  /**
   * The configured level is read on every call, so a level change in LogConfigManager applies to
   * the next message without recreating any logger.
   */
  public Boolean traceContinue() {
    if (LogConfigManager.getLevel().getCode() <= LogLevelEnum.TRACE.getCode()) {
      return true;
    }
    return false;
  }
}
