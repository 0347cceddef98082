/*
 * Runs as a repeating timer job that drains every buffered log entry, splits the batch into chunks
 * of at most pushMaxLen, and posts each chunk to the domain's /log/pushBatch endpoint through one
 * shared LogBulkUpload. Any failure is written as a stack trace to a per-day error file instead of
 * escaping.
 */
package com.obranex.lib.smith.log.core;

import com.obranex.lib.smith.log.config.LogConfigManager;
import com.obranex.lib.smith.log.core.jsonserialization.JsonData;
import com.obranex.lib.smith.log.utils.StringUtil;
import com.obranex.lib.smith.utils.TimeFmt;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimerTask;

import lombok.Builder;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
public class LogTimerTask extends TimerTask {

    private static final Logger log = LoggerFactory.getLogger(LogTimerTask.class);
    private LogBuffer logBuffer;
    private int pushMaxLen;
    private String domain;

    @Override
    public void run() {
        try {
            List<JsonData> jsonDataList = logBuffer.pop();
            log.info("此次批量上传{}条日志", jsonDataList.size());
            if (CollectionUtils.isEmpty(jsonDataList)) {
                return;
            }
            String url = domain + "/log/pushBatch";
            LogBulkUpload logBulkUpload = new LogBulkUpload(logBuffer);
            // With 250 entries and pushMaxLen 100, this posts chunks of 100, 100 and 50.
            // ListUtils.partition rejects a size below 1, so a zero pushMaxLen lands in the catch
            // block.
            for (List<JsonData> partitionList : ListUtils.partition(jsonDataList, pushMaxLen)) {
                logBulkUpload.setJsonDataList(partitionList);
                logBulkUpload.bulkUpload(url);
            }

        } catch (Throwable e) {
            // Catching Throwable keeps the exception out of Timer, whose thread stops running all
            // of its tasks once a task throws.
            try {
                e.printStackTrace();
                String errorMsg = StringUtil.throwable2String(e);
                long timestamp = System.currentTimeMillis();
                String parentName = LogConfigManager.getLogFilePath() + "/error/" + TimeFmt.DATE.fmt(timestamp);
                // Files are named by the second, so errors within the same second share one file
                // and are appended because of the true flag below.
                String fileName = "logTimer-" + new SimpleDateFormat("HH-mm-ss").format(timestamp) + ".log";
                File file = new File(parentName, fileName);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileUtils.write(file, errorMsg, "UTF-8", true);
            } catch (Throwable ee) {
                ee.printStackTrace();
            }
        }

    }
}
