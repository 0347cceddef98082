/*
 * Holds one logging session for a server domain. Building it fetches server info over HTTP with
 * retries, creates the shared LogBuffer, schedules LogTimerTask to drain that buffer every five
 * seconds, registers a shutdown hook and starts the mapped-file store. Loggers made by
 * createLogger all receive this context, so they share the same buffer and upload settings. The
 * shutdown hook calls destroy, which runs the upload task once more in the calling thread to flush
 * what is buffered, then shuts the file store down.
 */
package com.obranex.lib.smith.log.core;

import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.log.config.LogConfigManager;
import com.obranex.lib.smith.log.core.jsonserialization.OssConfig;
import com.obranex.lib.smith.log.core.jsonserialization.ServerInfo;
import com.obranex.lib.smith.log.store.MappedFileConfig;
import com.obranex.lib.smith.log.store.MappedFileStore;
import com.obranex.lib.smith.log.utils.ConnectionUtil;
import com.obranex.lib.smith.log.utils.FileSize;
import com.obranex.lib.smith.log.utils.IdUtil;
import com.obranex.lib.smith.log.utils.IpUtil;
import com.obranex.lib.smith.net.Request;
import com.obranex.lib.smith.net.RequestImpl;
import com.obranex.lib.smith.net.Response;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestUrl;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Data;
import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志上下文对象，负责处理一些辅组信息
 */
@Data
public class LoggerContext {

    private static final Logger log = LoggerFactory.getLogger(LoggerContext.class);

    /**
     * 域名
     */
    private String domain;
    /**
     * 机器ip
     */
    private String machineIp;
    /**
     * 服务器启动id
     */
    private String startupId;

    private  AtomicInteger serialNo;

    private LogBuffer logBuffer;

    private Timer timer;

    private ServerInfo serverInfo;

    private LogTimerTask logTimerTask;

    private MappedFileStore mappedFileStore;

    public LoggerContext(String domain) {
        this.domain = domain;
        this.serialNo = new AtomicInteger(0);
        // A fresh id per context, reused in every log file name so that files from different
        // starts stay apart.
        this.startupId = IdUtil.simpleUUID();
        init();
    }

    public InnerSmithLogger createLogger() {
        return new InnerSmithLogger(this);
    }

    /**
     * Order matters here: the buffer must exist before the task is built with it, and serverInfo
     * must be fetched before pushMaxLen is read from it. The Timer thread is not a daemon, and the
     * first run fires immediately, then every 5000 ms.
     */
    public void init() {
        timer = new Timer("logUploadTimer");
        logBuffer = new LogBuffer();
        serverInfo = setSeverInfo();
        machineIp = IpUtil.getIpv4();
        logTimerTask = LogTimerTask.builder()
                .logBuffer(logBuffer)
                .domain(domain)
                // No batch size without server info: LogCollection then uploads nothing.
                .pushMaxLen(serverInfo == null ? 0 : serverInfo.getData().getPushMax()).build();
        long delay = 5000L;
        timer.schedule(logTimerTask, new Date(), delay);
        addHook();
        startMapFileStore();
    }

    /**
     * Returns null after getMaxNumberOfRetries failed attempts; otherwise it returns the body of
     * the first successful response mapped to ServerInfo, and it also sets the field as a side
     * effect.
     */
    @SneakyThrows
    public ServerInfo setSeverInfo() {
        String url = domain + "/log/serverInfo";
        Response response = null;
        // Local request type: its annotations make it a GET whose URL comes from getUrl.
        @RequestMethod(RequestMethod.Type.GET)
        class T extends Request {
            public String url;

            @RequestUrl
            public String getUrl() {
                return url;
            }

            public T(String url) {
                this.url = url;
            }
        }
        for (int i = 0; i < LogConfigManager.getMaxNumberOfRetries(); i += 1) {
            T request = new T(url);
            RequestImpl requestImpl = request.impl();
            // An unreachable server counts as a failed attempt, like an error status.
            try {
                response = requestImpl.execute();
            } catch (IOException e) {
                log.error("获取服务器信息失败: {}", e.getMessage());
            }
            if (response != null && ConnectionUtil.isRequestSuccessful(response))
                break;
            if (i == LogConfigManager.getMaxNumberOfRetries() - 1) {
                log.error("获取服务器信息失败，网络请求次数超过了最大请求次数！");
                return null;
            }

        }
        serverInfo = JSONObject.toJavaObject(response.body().toJson(), ServerInfo.class);
        return serverInfo;
    }

    private void addHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    destroy();
                }
            }
        }));
    }

    public synchronized void destroy() {
        log.info("服务关闭，清空缓存");
        // Runs the timer task synchronously so that entries still in the buffer are uploaded
        // before exit.
        logTimerTask.run();
        // The store is null if shutdown comes before startMapFileStore has assigned it.
        if (mappedFileStore != null)
            mappedFileStore.shutdown();
    }

    /**
     * 得到OSS配置
     *
     * @return {@link OssConfig}
     */
    public OssConfig getOssConfig() {
        // Needs a non-null serverInfo, so it fails with a NullPointerException when the server
        // info fetch ran out of retries.
        return serverInfo.getData().getOssConfig();
    }

    /**
     * 启动映射文件仓库
     */
    public void startMapFileStore() {

        MappedFileConfig logFileConfig = new MappedFileConfig();
        logFileConfig.setStorePathRootDir(LogConfigManager.getLogFilePath());
        logFileConfig.setMappedFileSize(FileSize.valueOf(LogConfigManager.getFileSize()));
        // Called for each new file, so each name carries the app name, the current time as
        // yyyyMMddHHmmss and the startupId of this context.
        logFileConfig.setFileNameSupplier(() -> LogConfigManager.getAppName() + "_" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(LocalDateTime.now()) + "_" + startupId + ".log");
        logFileConfig.setDeleteWhen(LogConfigManager.getTimeDelete());
        logFileConfig.setFileReservedTime(LogConfigManager.getFileReservedTime());

        // Without the time strategy, the config keeps its own defaults for strategy and pattern.
        if (LogConfigManager.getIsTimeStrategy()) {
            logFileConfig.setTimeStrategy(LogConfigManager.getIsTimeStrategy());
            logFileConfig.setTimePattern(LogConfigManager.getTimePattern());
        }
        mappedFileStore = new MappedFileStore(logFileConfig);
        mappedFileStore.start();
    }

}
