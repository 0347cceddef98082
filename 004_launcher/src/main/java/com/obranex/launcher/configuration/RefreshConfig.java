package com.obranex.launcher.configuration;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * The server environment in use: server.env at start, then the one the client last posted to
 * /application.
 */
@Data
@Configuration
public class RefreshConfig {

    /**
     * volatile so a change made on one thread is seen by all other threads.
     */
    @Value("${server.env}")
    private volatile String env;
}
