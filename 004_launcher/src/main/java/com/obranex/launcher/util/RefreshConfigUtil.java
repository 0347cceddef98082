/*
 * Keeps one map of overridden values and registers it on the first updateValue call as the
 * highest-precedence property source of the Spring environment. Later calls only add to the map,
 * and the source sees them because it holds that same map.
 */
package com.obranex.launcher.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.stereotype.Component;

/**
 * Overrides configuration values at run time: an updated key wins over every other property
 * source of the environment.
 */
@Component
public class RefreshConfigUtil {

    private static final String SOURCE_NAME = "refreshed";

    /**
     * ConcurrentHashMap refuses null, so updateValue with a null value throws
     * NullPointerException.
     */
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    @Resource
    private ConfigurableEnvironment environment;

    public void updateValue(String key, String value) {
        MutablePropertySources sources = environment.getPropertySources();
        if (!sources.contains(SOURCE_NAME)) {
            sources.addFirst(new MapPropertySource(SOURCE_NAME, values));
        }
        values.put(key, value);
    }
}
