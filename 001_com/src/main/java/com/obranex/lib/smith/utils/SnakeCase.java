package com.obranex.lib.smith.utils;

import org.apache.commons.lang3.StringUtils;

import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SnakeCase {
    /**
     * Splits by character type, lower-cases and joins with '_', e.g. gameParkVersion gives
     * game_park_version.
     */
    public static String fromCamel(String name) {
        // Digit runs and upper-case runs become their own words: v2Name gives v_2_name, HTTPServer
        // gives http_server.
        return Stream.of(StringUtils.splitByCharacterTypeCamelCase(name))
                .map(s -> s.toLowerCase(Locale.ROOT))
                .collect(Collectors.joining("_"));
    }
}
