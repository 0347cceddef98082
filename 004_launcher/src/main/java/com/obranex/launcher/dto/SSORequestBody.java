package com.obranex.launcher.dto;

import lombok.Builder;

/**
 * Fields are public and mutable, so they can be set directly as well as through either
 * constructor.
 */
public class SSORequestBody {
    public String ssoUniversalToken;
    public String type;

    /**
     * Creates a new SSORequestBody instance.
     */
    public SSORequestBody() {
    }

    /**
     * Creates a new SSORequestBody instance.
     *
     * @param ssoUniversalToken 令牌
     * @param type              类型
     */
    @Builder
    public SSORequestBody(String ssoUniversalToken, String type) {
        // Both values are stored as given, and null is accepted for either.
        this.ssoUniversalToken = ssoUniversalToken;
        this.type = type;
    }
}
