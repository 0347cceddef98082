/*
 * Spring configuration bean that injects the distribution, server.env and language properties
 * through @Value, with Lombok generating accessors. Startup fails if any of these keys is missing,
 * since no defaults are given.
 */
package com.obranex.launcher.configuration;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
public class ApplicationStatusConfiguration {

    private static final Logger log = LoggerFactory.getLogger(ApplicationStatusConfiguration.class);

    @Value("${distribution}")
    private String distribution;

    @Value("${server.env}")
    private String environment;

    @Value("${language}")
    private String language;
}
