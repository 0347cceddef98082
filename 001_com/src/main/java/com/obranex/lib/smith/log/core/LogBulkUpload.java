/*
 * Sends a batch of JsonData records as one JSON POST and requeues the records the server rejects.
 * The caller sets the list with setJsonDataList and then calls bulkUpload with the target URL.
 * Each attempt builds a new UploadRequest whose body field serializes that list through
 * generateBulkJson under the key logPushReqList. After a successful response, uploadFailed reads
 * the per-record failMap from the body and pushes each failed record, matched by reqId, back into
 * the shared LogBuffer for a later upload.
 */
package com.obranex.lib.smith.log.core;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.obranex.lib.smith.log.config.LogConfigManager;
import com.obranex.lib.smith.log.constant.Constant;
import com.obranex.lib.smith.log.core.jsonserialization.JsonData;
import com.obranex.lib.smith.log.core.jsonserialization.LogBatchResp;
import com.obranex.lib.smith.log.utils.ConnectionUtil;
import com.obranex.lib.smith.net.Request;
import com.obranex.lib.smith.net.RequestImpl;
import com.obranex.lib.smith.net.Response;
import com.obranex.lib.smith.net.annotations.RequestBody;
import com.obranex.lib.smith.net.annotations.RequestHeader;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestUrl;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogBulkUpload {

    private static final Logger log = LoggerFactory.getLogger(LogBulkUpload.class);

    private List<JsonData> jsonDataList;

    private LogBuffer logBuffer;

    public LogBulkUpload(LogBuffer buffer) {
        this.logBuffer = buffer;
    }

    public String generateBulkJson() {
        BulkJson bulkjson = new BulkJson(jsonDataList);
        // Circular-reference detection is turned off, so a record object that appears more than
        // once is written out in full instead of as a fastjson reference.
        return JSONObject.toJSONString(bulkjson, SerializerFeature.DisableCircularReferenceDetect);
    }

    public void bulkUpload(String url) throws IOException, InvocationTargetException, IllegalAccessException, InterruptedException {
        Response response = null;
        // Tries up to the configured retry count; with a count of 5, attempts 0 to 4 run and the
        // loop stops at the first successful response.
        for (int i=0;i<LogConfigManager.getMaxNumberOfRetries();i++) {
            Request request = new UploadRequest(url);
            RequestImpl requestImpl = request.impl();
            response = requestImpl.execute();
            if (ConnectionUtil.isRequestSuccessful(response)) {
                break;
            }

            // When the last attempt fails, the method logs an error and returns, so uploadFailed
            // is not reached.
            if (i == LogConfigManager.getMaxNumberOfRetries() - 1) {
                log.error("批量上传日志连接服务器失败，网络请求超过最大请求次数");
                return;
            }
        }

        // The response stays null only when the retry count is zero or less.
        if (response != null) {
            uploadFailed(response);
        }
    }

    public void uploadFailed(Response response) throws InterruptedException {
        LogBatchResp logBatchResp = JSONObject.toJavaObject(response.body().toJson(), LogBatchResp.class);
        Map<String, String> failMap = logBatchResp.getData().getFailMap();
        if (!failMap.isEmpty()) {
            // Indexes the sent records by reqId so that each failMap key, a reqId, maps back to
            // the record that was sent.
            Map<String, JsonData> jsonDataMap = jsonDataList.stream().collect(Collectors.toMap(JsonData::getReqId, Function.identity()));
            for (Map.Entry<String,String> item : failMap.entrySet()) {
                log.error("日志{}上传失败,失败原因{},放入缓存下次flush上传",item.getKey(),item.getValue());
                logBuffer.push(jsonDataMap.get(item.getKey()));
            }
        }
    }


    public void setJsonDataList(List<JsonData> jsonDataList) {
        this.jsonDataList = jsonDataList;
    }

    public static class BulkJson {
        public List<JsonData> logPushReqList;

        public BulkJson(List<JsonData> jsonDataList) {
            this.logPushReqList = jsonDataList;
        }
    }

    @RequestMethod(RequestMethod.Type.POST)
    class UploadRequest extends Request {

        @RequestBody
        public String body = generateBulkJson();

        public final String url;

        @RequestUrl
        public String getUrl() {
            return this.url;
        }

        public UploadRequest(String url) {
            this.url = url;
        }

        @RequestHeader(Constant.CONTENT_TYPE)
        public String contentType = Constant.APPLICATION_JSON;
    }
}
