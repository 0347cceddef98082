/*
 * Registers the web logging filter as a bean; as a OncePerRequestFilter, it runs once per request
 * dispatch.
 */
package com.obranex.launcher.configuration;

import com.obranex.launcher.filter.WebLoggingFilter;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * configure log filter
 */
@Configuration
public class RequestLoggingFilterConfig {

    @Bean
    public OncePerRequestFilter logFilter() {
        return new WebLoggingFilter();
    }
}
