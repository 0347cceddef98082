/*
 * Thin layer over SqlService for recorded request timeouts: saves new entries, queries entries by
 * response status, and batch-updates entries, logging each write.
 */
package com.obranex.launcher.service;

import com.obranex.launcher.entity.RequestTimeout;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class RequestTimeoutService {

    private static final Logger log = LoggerFactory.getLogger(RequestTimeoutService.class);

    @Resource
    private SqlService sqlService;

    public List<RequestTimeout> notSuccessRequests() {
        // The query entity sets only response status 0, which is the filter for requests not yet
        // marked successful.
        RequestTimeout where = new RequestTimeout();
        where.setResponseStatus(0);
        return sqlService.query(where);
    }

    public void save(RequestTimeout entity) {
        sqlService.saveRequestTimeout(entity);
        log.info("Saved request timeout {}", entity);
    }

    public void updateSuccess(List<RequestTimeout> entities) {
        sqlService.updateRequestTimeout(entities);
        log.info("Batch update success: {}", entities);
    }
}
