/*
 * Spring application event for an HTTP request that timed out, holding its URL, method name and
 * JSON text of headers and body.
 */
package com.obranex.launcher.event;

import com.obranex.launcher.util.JsonUtil;

import lombok.Getter;

import org.springframework.context.ApplicationEvent;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

@Getter
public class RequestTimeoutEvent extends ApplicationEvent {

    private final String url;
    private final String method;
    private final String headers;
    private final String body;

    /**
     * The method must be non-null because its name is read here; headers and body are stringified
     * once, at construction.
     */
    public RequestTimeoutEvent(Object source, String url, HttpMethod method, HttpHeaders headers, Object body) {
        super(source);
        this.url = url;
        this.method = method.name();
        this.headers = JsonUtil.stringify(headers);
        this.body = JsonUtil.stringify(body);
    }

}
