/*
 * Wraps an outgoing call's URL, method, headers and body in a RequestTimeoutEvent, with this bean
 * as its source, and hands it to Spring's event publisher for listeners to send.
 */
package com.obranex.launcher.publisher;

import com.obranex.launcher.event.RequestTimeoutEvent;

import javax.annotation.Resource;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;

@Component
public class RequestTimeoutPublisher {

    @Resource
    private ApplicationEventPublisher eventPublisher;

    public void publishRequestTimeout(String url, HttpMethod method, HttpHeaders headers, Object body) {
        eventPublisher.publishEvent(new RequestTimeoutEvent(this, url, method, headers, body));
    }

}
