/*
 * Logback appender that formats each event into one line of timestamp, level, thread, caller
 * frame, exception chain cut to maxThrowable characters and message, then splits it into UTF-8
 * pieces of at most 5 KB. Each piece becomes a LogStoreDto with device id, a shared sequence
 * number, the SERVER business type and this process's session, passed to LogStoreUtil.log.
 */
package com.obranex.launcher.appender;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.StackTraceElementProxy;
import ch.qos.logback.classic.spi.ThrowableProxyUtil;
import ch.qos.logback.core.CoreConstants;
import ch.qos.logback.core.UnsynchronizedAppenderBase;

import com.obranex.launcher.constant.BusinessTypeEnum;
import com.obranex.launcher.dto.LogStoreDto;
import com.obranex.launcher.util.LocalDateTimeUtil;
import com.obranex.launcher.util.LogStoreUtil;
import com.obranex.launcher.util.SessionIdUtil;
import com.obranex.launcher.vo.Const;
import com.obranex.lib.smith.utils.Async;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.apache.commons.compress.utils.Lists;

public class RemoteAppender extends UnsynchronizedAppenderBase<ILoggingEvent> {

    /**
     * Declared above the static block because static initializers run in source order, so the
     * lambda there sees it already set.
     */
    private static final String SESSION = SessionIdUtil.serverSessionId();

    static {
        Async.INFINITE.execute(() -> LogStoreUtil.bindVersionAndSession(SESSION));
    }

    /**
     * AtomicLong because UnsynchronizedAppenderBase lets append run on several threads at once;
     * numbers stay unique, but pieces of one message need not be consecutive.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong(0);
    private static final Integer MAX_LOG_BYTES = 5 * 1024;

    /**
     * Counts characters, not bytes, and limits only the exception text; the event message is never
     * cut, only split later.
     */
    protected int maxThrowable = 500; //note: 超过该长度的throwable会被截断

    @Override
    protected void append(ILoggingEvent event) {
        String dateTime = LocalDateTimeUtil.logFormTimestamp(event.getTimeStamp());
        String level = event.getLevel().toString();
        String threadName = event.getThreadName();
        StackTraceElement[] caller = event.getCallerData();
        String location = "";
        if (caller != null && caller.length > 0) {
            location = caller[0].toString();
        }
        String throwableSub = "";
        IThrowableProxy throwableProxy = event.getThrowableProxy();
        if (throwableProxy != null) {
            StringBuilder throwable = new StringBuilder(getExceptionInfo(throwableProxy));
            // Appends the top exception's frames, then for each cause a "Caused by:" header and
            // its frames, until getCause returns null.
            do {
                throwable.append(fullDump(throwableProxy.getStackTraceElementProxyArray()));
                // 获取cause并继续遍历
                throwableProxy = throwableProxy.getCause();
                if (throwableProxy != null) {
                    throwable.append("\n\nCaused by:")
                            .append(getExceptionInfo(throwableProxy));
                }
            } while (throwableProxy != null);

            if (throwable.length() > maxThrowable) {
                throwableSub = throwable.substring(0, maxThrowable);
            } else {
                throwableSub = throwable.toString();
            }
        }
        String message = String.format(
                "%s [%s] [%s] %s %s %s",
                dateTime, level, threadName, location, throwableSub, event.getFormattedMessage());
        // 避免上传日志自身产生的日志再次被上传
        if (message.contains("launcher/log/store") || message.contains("RemoteAppender")) {
            // The check covers the whole formatted line, so a match in the thread name, caller
            // frame or trace also drops the event.
            return;
        }

        List<String> messages = splitLog(message);
        List<LogStoreDto> logs = messages.stream().filter(m -> !m.contains("launcher/log/store"))
                .map(m -> LogStoreDto.builder().deviceId(Const.getDeviceId())
                .sequence(SEQUENCE.incrementAndGet())
                .message(m)
                .businessName(BusinessTypeEnum.SERVER)
                .session(SESSION)
                .build()).collect(Collectors.toList());
        logs.forEach(LogStoreUtil::log);
    }

    /**
     * Cuts the UTF-8 bytes into pieces of at most MAX_LOG_BYTES; 12,000 bytes with no multi-byte
     * character at the cuts gives 5,120, 5,120 and 1,760.
     */
    private List<String> splitLog(String message) {
        List<String> result = Lists.newArrayList();
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        for (int start = 0; start < bytes.length; ) {
            int end = Math.min(start + MAX_LOG_BYTES, bytes.length);
            // 不在多字节UTF-8字符中间切分
            while (end < bytes.length && end > start && (bytes[end] & 0xC0) == 0x80) {
                // Backing over continuation bytes (10xxxxxx) ends the piece before a lead byte: a
                // 3-byte character at offsets 5119 to 5121 sets end to 5119.
                end--;
            }
            // Reached only after 5 KB of continuation bytes; cutting at full length keeps start
            // advancing so the loop ends.
            if (end == start) {
                end = Math.min(start + MAX_LOG_BYTES, bytes.length);
            }
            String chunk = new String(bytes, start, end - start, StandardCharsets.UTF_8);
            result.add(chunk);
            start = end;
        }
        return result;
    }

    private String getExceptionInfo(IThrowableProxy iThrowableProxy) {
        String className = iThrowableProxy.getClassName();
        String message = iThrowableProxy.getMessage();
        // Yields e.g. "java.io.IOException: closed", or just the class name when the message is
        // null.
        return (message != null) ? className + ": " + message : className;
    }

    private String fullDump(StackTraceElementProxy[] stackTraceElementProxyArray) {
        StringBuilder builder = new StringBuilder();
        for (StackTraceElementProxy step : stackTraceElementProxyArray) {
            builder.append(CoreConstants.LINE_SEPARATOR);
            String string = step.toString();
            builder.append(CoreConstants.TAB).append(string);
            ThrowableProxyUtil.subjoinPackagingData(builder, step);
        }
        return builder.toString();
    }

}
