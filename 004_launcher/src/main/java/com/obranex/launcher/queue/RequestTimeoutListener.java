/*
 * Listens for RequestTimeoutEvent off the caller's thread, sends the described request through
 * RestTemplate, and saves it through RequestTimeoutService when the send does not end in a 2xx
 * status. Every 50 seconds a scheduled job loads the not-successful rows and rebuilds events from
 * them. It resends them in parallel and marks only those answered with 2xx as successful. The
 * event carries the method as a name for HttpMethod.valueOf and the headers as JSON for
 * JsonUtil.parse.
 */
package com.obranex.launcher.queue;

import com.obranex.launcher.entity.RequestTimeout;
import com.obranex.launcher.event.RequestTimeoutEvent;
import com.obranex.launcher.service.RequestTimeoutService;
import com.obranex.launcher.util.JsonUtil;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

/**
 * @Description: 不使用队列方式，普通实现异步调用
 */
@Component
public class RequestTimeoutListener {

    private final static Logger log = LoggerFactory.getLogger(RequestTimeoutListener.class);

    @Resource
    private RestTemplate restTemplate;
    @Resource
    private RequestTimeoutService requestTimeoutService;

    private RequestTimeout requestTimeout(RequestTimeoutEvent timeoutEvent) {
        RequestTimeout requestTimeout = new RequestTimeout();
        requestTimeout.setUrl(timeoutEvent.getUrl());
        requestTimeout.setMethod(timeoutEvent.getMethod());
        requestTimeout.setHeaders(timeoutEvent.getHeaders());
        requestTimeout.setBody(timeoutEvent.getBody());
        // Every saved row is stored with response code 500, whatever status or exception actually
        // occurred.
        requestTimeout.setResponseCode(500);
        return requestTimeout;
    }

    private RequestTimeoutEvent requestTimeout(RequestTimeout row) {
        // Reverses the mapping above: the stored header JSON becomes HttpHeaders and the stored
        // body becomes a generic Object.
        return new RequestTimeoutEvent(this, row.getUrl(), HttpMethod.valueOf(row.getMethod()), JsonUtil.parse(row.getHeaders(), HttpHeaders.class), JsonUtil.parse(row.getBody(), Object.class));
    }

    @Async
    @EventListener
    public void handleTimeoutEvent(RequestTimeoutEvent event) {
        try {
            // 发送请求，超时用自己封装的 event 异步发送，请求成功 return true，修改请求状态
            boolean sendSuccess = responseStatus(event);
            // responseStatus also returns false when the exchange throws, so non-2xx answers and
            // failed sends both end up saved for retry.
            if (!sendSuccess) {
                // not 2xx
                requestTimeoutService.save(requestTimeout(event));
            }
        } catch (ResourceAccessException e) {
            // read time out save db ，定时业务重新发送请求
            requestTimeoutService.save(requestTimeout(event));
            log.info("request timeout error,save request", e);
        }
    }

    private Boolean responseStatus(RequestTimeoutEvent timeoutEvent) {
        // The body is sent as the entity body, and the headers are parsed from the event's JSON
        // string on each call.
        HttpEntity<String> httpEntity = new HttpEntity<>(timeoutEvent.getBody(), headers(timeoutEvent.getHeaders()));
        try {
            ResponseEntity<String> responseEntity = restTemplate.exchange(timeoutEvent.getUrl(),
                    HttpMethod.valueOf(timeoutEvent.getMethod()), httpEntity, String.class);

            // Only a 2xx status counts as sent. Any exception from the exchange, timeouts
            // included, is logged below and reported as false.
            return responseEntity.getStatusCode().is2xxSuccessful();
        } catch (Exception exception) {
            log.error("request error,not update", exception);
            return Boolean.FALSE;
        }
    }

    private HttpHeaders headers(String headers) {
        return JsonUtil.parse(headers, HttpHeaders.class);
    }

    /**
     * 重新发送未成功的请求，请求成功就更新 http 请求状态，失败不修改
     */
    @Scheduled(fixedRate = 50000L)
    public void scanAndUpdate() {
        List<RequestTimeout> requestTimeouts = requestTimeoutService.notSuccessRequests();
        log.info("request timeout count:{}", requestTimeouts.size());
        // The parallel stream resends rows concurrently. The filter keeps only rows whose resend
        // returned 2xx. For example, with 10 pending rows and 3 successes, updateSuccess receives
        // those 3 and the other 7 wait for the next run.
        List<RequestTimeout> successRequests = requestTimeouts.parallelStream().filter(this::request).collect(Collectors.toList());
        log.info("request success count: {}", successRequests.size());
        requestTimeoutService.updateSuccess(successRequests);
    }

    /**
     * Resends one stored row by turning it back into an event and reusing responseStatus. A false
     * result leaves the row unmarked.
     */
    private boolean request(RequestTimeout requestTimeout) {
        try {
            return responseStatus(requestTimeout(requestTimeout));
        } catch (ResourceAccessException exception) {
            log.warn("retry request error: {}", requestTimeout);
            return false;
        }
    }
}
