package com.obranex.launcher.configuration;

import lombok.Data;
import org.springframework.context.annotation.Configuration;

/**
 * State of the scheduled jobs: they do their work only once the client has called POST /run/job.
 */
@Data
@Configuration
public class JobConfig {

    /**
     * Starts false, so jobs stay idle until something sets it to true.
     */
    private Boolean ready = false;
}
