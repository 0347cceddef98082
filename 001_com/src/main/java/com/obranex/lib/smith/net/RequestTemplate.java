/*
 * Provides a Request subclass whose annotated field sends a JSON Content-Type header.
 */
package com.obranex.lib.smith.net;

import com.obranex.lib.smith.net.annotations.RequestHeader;

public class RequestTemplate {
    public static class JsonBody extends Request{
        @RequestHeader("Content-Type")
        public String contentType = "application/json; charset=utf-8";
    }
}
