/*
 * Turns on Spring's @Async method handling for the application context.
 */
package com.obranex.launcher.configuration;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;

@EnableAsync
@Configuration
public class AsyncConfig {
}
