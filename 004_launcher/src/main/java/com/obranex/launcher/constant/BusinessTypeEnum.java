/*
 * Two business sides, client and server, each with a one-letter code.
 */
package com.obranex.launcher.constant;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * 业务类型
 * <p>c - 客户端</p>
 * <p>s - 服务器</p>
 */
public enum BusinessTypeEnum {

    CLIENT("c"),

    SERVER("s"),
    ;

    /**
     * Jackson serializes each constant as this code, so CLIENT is written as "c".
     */
    @JsonValue
    private final String code;

    public String getCode() {
        return code;
    }

    BusinessTypeEnum(String code) {
        this.code = code;
    }
}
