/*
 * Treats a Response as successful only when its code falls in the 2xx range, 200 through 299.
 */
package com.obranex.lib.smith.log.utils;

import com.obranex.lib.smith.net.Response;

public class ConnectionUtil {
    public static boolean isRequestSuccessful(Response response) {
        if(response.code >= 200 && response.code < 300){
            return true;
        }
        return false;
    }
}
