/*
 * Queues JsonData records between the code that produces them and the batch upload that drains
 * them; LogCollection pushes new records and LogBulkUpload pushes back records the server reports
 * as failed.
 */
package com.obranex.lib.smith.log.core;

import com.obranex.lib.smith.log.core.jsonserialization.JsonData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogBuffer {

    private static final Logger log = LoggerFactory.getLogger(LogBuffer.class);

    private BlockingQueue<JsonData> blockingQueue = new LinkedBlockingDeque<>();

    public  void push(JsonData item) throws InterruptedException {
        blockingQueue.put(item);
    }

    public List<JsonData> pop() throws InterruptedException {
        List<JsonData> jsonDataList = new ArrayList<>();
        // The loop takes as many records as the queue held when pop started, so 3 queued records
        // give a list of 3, and records pushed during the drain wait for the next call.
        for (int size=blockingQueue.size();size>0;size--) {
            JsonData item = blockingQueue.take();
            jsonDataList.add(item);
        }
        return jsonDataList;
    }
}
