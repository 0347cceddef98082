/*
 * Logs outgoing RestTemplate calls. Before sending, it logs method, URI and headers, plus the body
 * for a POST or the query string for a GET. After sending, it reads the response body, logs it and
 * returns the wrapped response. Calls whose URI contains "launcher/log/store" are still sent and
 * read but produce no log lines.
 */
package com.obranex.launcher.interceptor;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;

@Component
@Slf4j
public class CustomRemoteLoggingInterceptor implements ClientHttpRequestInterceptor {

    @Override
    public @NonNull ClientHttpResponse intercept(HttpRequest request, byte @NonNull [] bytes, @NonNull ClientHttpRequestExecution execution) throws IOException {
        URI uri = request.getURI();
        boolean isLogStore = uri.toString().contains("launcher/log/store");
        HttpMethod httpMethod = request.getMethod();

        if (!isLogStore) {
            log.info("Remote Request [{}] | {} | Headers: {}", httpMethod, uri, request.getHeaders());
        }

        if (Objects.equals(httpMethod, HttpMethod.POST) && !isLogStore) {
            log.info("Remote Request  data [{}] | {} | Request: {}", httpMethod, uri, new String(bytes, StandardCharsets.UTF_8));
        }

        if (Objects.equals(httpMethod, HttpMethod.GET) && !isLogStore) {
            String uriString = uri.toString();
            log.info("Remote Request  data [{}] | {} | Request : {}", httpMethod, uri, uriString.contains("?") ? uriString.substring(uriString.lastIndexOf("?")) : "");
        }

        ClientHttpResponse response = execution.execute(request, bytes);
        // The body is read from the wrapper rather than the raw response, and the wrapper is what
        // gets returned, so the caller receives the same object whose body was read here for
        // logging.
        ClientHttpResponse responseWrapper = new BufferingClientHttpResponseWrapper(response);
        String body = StreamUtils.copyToString(responseWrapper.getBody(), StandardCharsets.UTF_8);

        if (!isLogStore) {
            log.info("Remote Response data [{}] | {} | Response : {}", httpMethod, uri, body);
        }

        return responseWrapper;
    }

}
