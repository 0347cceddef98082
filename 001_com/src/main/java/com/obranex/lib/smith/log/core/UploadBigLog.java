/*
 * Uploads one oversized log body to OSS and, only when that succeeds, posts the original entry as
 * a one-item batch to the domain's /log/pushBatch endpoint, retrying up to the configured maximum.
 * As a Runnable, run does all the work and reports failures only through logs and stack traces;
 * all four fields come from the all-args constructor.
 */
package com.obranex.lib.smith.log.core;

import com.alibaba.fastjson2.JSON;
import com.obranex.lib.smith.log.config.LogConfigManager;
import com.obranex.lib.smith.log.core.jsonserialization.JsonData;
import com.obranex.lib.smith.log.utils.ConnectionUtil;
import com.obranex.lib.smith.net.Request;
import com.obranex.lib.smith.net.RequestImpl;
import com.obranex.lib.smith.net.Response;
import com.obranex.lib.smith.net.annotations.RequestBody;
import com.obranex.lib.smith.net.annotations.RequestHeader;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestUrl;
import com.obranex.lib.smith.oss.AliOss;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;

import lombok.AllArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 上传大日志到OSS，成功后再推送该条日志记录
 */
@AllArgsConstructor
public class UploadBigLog implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(UploadBigLog.class);
    /**
     * 原始的日志json对象
     */
    private JsonData jsonData;

    /**
     * 日志的json内容
     */
    private String bigLog;

    private AliOss aliOss;

    private LoggerContext loggerContext;

    @Override
    public void run() {

        String reqId = jsonData.getReqId();
        String url = loggerContext.getDomain() + "/log/pushBatch";
        // If the OSS put fails or throws, the entry is not posted at all.
        if (uploadBigLog(bigLog, reqId)) {
            Response response = null;
            for (int i = 0; i < LogConfigManager.getMaxNumberOfRetries(); i += 1) {
                try {
                    // Local request type: a POST with a JSON body, a URL from getUrl and a
                    // Content-Type header taken from the annotated field.
                    @RequestMethod(RequestMethod.Type.POST)
                    class T extends Request {

                        public final String url;

                        @RequestBody
                        public String getBody() {
                            List<JsonData> list = new LinkedList<>();
                            list.add(jsonData);
                            // Wraps the single entry in the same BulkJson shape that batch uploads
                            // send.
                            return JSON.toJSONString(new LogBulkUpload.BulkJson(list));
                        }

                        @RequestUrl
                        public String getUrl() {
                            return url;
                        }

                        public T(String url) {
                            this.url = url;
                        }

                        @RequestHeader("Content-Type")
                        public String contentType = "application/json;charset=utf-8";
                    }
                    RequestImpl requestImpl = new T(url).impl();
                    response = requestImpl.execute();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // response keeps its last value across attempts, so an attempt that throws leaves
                // it as the previous try set it.
                if (ConnectionUtil.isRequestSuccessful(response)) {
                    break;
                }
                if (i == LogConfigManager.getMaxNumberOfRetries() - 1) {
                    log.error("上传大日志连接服务器失败，网络请求超过最大请求次数");
                    break;
                }
            }
        }
    }

    /**
     * Builds the OSS key from the configured prefix, the first three characters of reqId as nested
     * folders, and the full reqId: prefix "logs/" with reqId "abc123" gives logs/a/b/c/abc123.
     * reqId needs at least three characters, since charAt runs outside the try.
     */
    public boolean uploadBigLog(String bigLog, String reqId) {
        boolean res = false;
        String prefix = loggerContext.getOssConfig().getPrefix();
        char c1 = reqId.charAt(0);
        char c2 = reqId.charAt(1);
        char c3 = reqId.charAt(2);
        String ossKey = String.format("%s%s/%s/%s/%s", prefix, c1, c2, c3, reqId);
        try {
            // Exceptions from the put are printed and reported as false.
            res = aliOss.put(bigLog, StandardCharsets.UTF_8, ossKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
