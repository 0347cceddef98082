package com.obranex.lib.smith.log.core;

import com.obranex.lib.smith.log.enums.LogLevelEnum;

import java.io.File;
import java.util.Map;

import lombok.Data;
import lombok.SneakyThrows;

/**
 * Thin facade over one LogCollection; every call shares the context's serial counter and buffer.
 */
@Data
public class InnerSmithLogger {

    private LoggerContext loggerContext;

    private LogCollection logCollection;

    /**
     * Building the LogCollection also builds its OSS client from the context's OSS config, when the
     * context holds server info.
     */
    public InnerSmithLogger(LoggerContext loggerContext) {
        this.loggerContext = loggerContext;
        this.logCollection = new LogCollection(loggerContext);
    }

    /**
     * 文本格式的日志
     * 日志计数+1
     * @param msg
     */
    @SneakyThrows
    public void textTraceLog(String msg, String className, Long totalMilliSeconds) {
        // Exceptions from the collection, such as InterruptedException while queueing, are
        // rethrown unchecked by @SneakyThrows.
        logCollection.textLog(msg,className,totalMilliSeconds, LogLevelEnum.TRACE);
    }

    /**
     * 文本格式的日志
     * 日志计数+1
     * @param msg
     */
    @SneakyThrows
    public void textInfoLog(String msg, String className, Long totalMilliSeconds) {
        logCollection.textLog(msg,className,totalMilliSeconds, LogLevelEnum.INFO);
    }

    /**
     * 文本格式的日志
     * 日志计数+1
     * @param msg
     */
    @SneakyThrows
    public void textDebugLog(String msg, String className, Long totalMilliSeconds) {
        logCollection.textLog(msg,className,totalMilliSeconds, LogLevelEnum.DEBUG);
    }

    /**
     * 文本格式的日志
     * 日志计数+1
     * @param msg
     */
    @SneakyThrows
    public void textWarnLog(String msg, String className, Long totalMilliSeconds) {
        logCollection.textLog(msg,className,totalMilliSeconds, LogLevelEnum.WARN);
    }

    /**
     * 文本格式的日志
     * 日志计数+1
     * @param msg
     */
    @SneakyThrows
    public void textErrorLog(String msg, String className, Long totalMilliSeconds) {
        logCollection.textLog(msg,className,totalMilliSeconds, LogLevelEnum.ERROR);
    }

    /**
     * 文件格式的日志
     * 日志计数+1
     * @param file
     */
    @SneakyThrows
    public void fileLog(File file, String className, Long totalMilliSeconds,LogLevelEnum logLevelEnum) {
        // The file is deleted once its upload is attempted, whether or not it succeeds.
        logCollection.fileLog(file,className,totalMilliSeconds,logLevelEnum);
    }

    /**
     * 文本格式的日志
     * 日志计数+1
     * @param bigLog,format
     */
    @SneakyThrows
    public void bigLog(String bigLog,String format, String className, Long totalMilliSeconds,LogLevelEnum logLevelEnum) {
        // The OSS upload runs asynchronously, so this returns before the content is stored.
        logCollection.bigLog(bigLog,format,className,totalMilliSeconds,logLevelEnum);
    }

    /**
     * Returns the live map; entries put here are attached as dynamic fields to every later log.
     */
    public Map<String,String> getIndex() {
        return logCollection.getIndex();
    }

}
