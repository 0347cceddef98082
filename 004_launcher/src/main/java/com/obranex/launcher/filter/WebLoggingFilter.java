/*
 * Logs each incoming HTTP request and its response once per request. It wraps both objects, then
 * logs the method, URI, selected headers and request body. It passes the wrapped pair down the
 * filter chain, then logs the buffered response body and writes it out to the client. Only headers
 * that LauncherHeaderEnum recognises appear in the log, each formatted by that enum.
 */
package com.obranex.launcher.filter;

import com.obranex.launcher.constant.LauncherHeaderEnum;
import com.obranex.launcher.wrapper.ContentCachingRequestWrapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.util.ContentCachingResponseWrapper;

@Slf4j
public class WebLoggingFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        ContentCachingRequestWrapper wrappedRequest = new ContentCachingRequestWrapper(request);
        Enumeration<String> headerNames = wrappedRequest.getHeaderNames();

        StringBuilder headers = new StringBuilder();
        while (headerNames.hasMoreElements()) {
            String header = headerNames.nextElement();

            // parse can return null for a header the enum does not know, so unrecognised headers
            // are skipped and never reach the log.
            Optional.ofNullable(LauncherHeaderEnum.parse(header))
                .ifPresent(launcherHeader -> {
                    headers.append(launcherHeader.format(wrappedRequest.getHeader(header)));
                });
        }

        log.info("Request  [{}] | {} | {} Request: {}", request.getMethod(), request.getRequestURI(), headers, new String(wrappedRequest.getBody(), StandardCharsets.UTF_8));

        ContentCachingResponseWrapper wrappedResponse = new ContentCachingResponseWrapper(response);
        // The wrappers, not the originals, must go down the chain so that the response content
        // collects in the wrapper's buffer, which the next log line reads.
        filterChain.doFilter(wrappedRequest, wrappedResponse);

        log.info("Response [{}] | {} | {} Response: {}", request.getMethod(), request.getRequestURI(), headers, new String(wrappedResponse.getContentAsByteArray(), StandardCharsets.UTF_8));
        // Spring's response wrapper holds the body in memory, so without this call the client
        // would receive an empty body; it runs after the log line that reads the same buffer.
        wrappedResponse.copyBodyToResponse();
    }

}
