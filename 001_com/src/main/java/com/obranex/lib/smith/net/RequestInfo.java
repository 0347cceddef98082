/*
 * Holds the mutable state of one request, filled by RequestImpl's reflective setters and read by
 * execute0. Headers and params map each key to a set of values.
 */
package com.obranex.lib.smith.net;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RequestInfo {
    String method;
    public String getMethod() {
        return method;
    }
    String protocol;
    String domain;
    String path;
    String url;
    Long connectTimeout = null;
    Long readTimeout = null;
    byte[] body;
    String bodyStr;
    public String getBodyStr() {
        return bodyStr;
    }
    Charset bodyEncoding;
    Map<String, Set<String>> headers = new HashMap<>();
    Map<String, Set<String>> params = new HashMap<>();
    StringBuilder urlBuilder;
    /**
     * Hex form of the owning RequestImpl's hash code, used as the log tag.
     */
    public final String index;
    public String getUrl() {
        // urlBuilder is only set by execute0.
        return urlBuilder.toString();
    }
    /**
     * Decremented on each followed redirect.
     */
    public int maxRedirects = 10;
    public Boolean followRedirects = null;
    public Boolean isFollowRedirects() {
        // Unset means follow redirects.
        if(this.followRedirects == null){
            return true;
        }
        return this.followRedirects;
    }
    RequestInfo(RequestImpl r){
        this.index = Integer.toHexString(r.hashCode());
    }
}
