package com.obranex.lib.smith.log.utils;

import java.util.UUID;

public class IdUtil {

    /**
     * A random UUID without dashes: 32 hex characters.
     */
    public static String simpleUUID() {
        // A version 4 random UUID, so ids carry no order or time.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
