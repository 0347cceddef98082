package com.obranex.lib.smith.log.enums;

/**
 * Kind of a log record (JsonData.type): a text record, or a file whose content is in OSS.
 */
public enum LogTypeEnum {
    /**
     * Codes start at 1; getCode gives the stored value and getMsg the constant name.
     */
    LOG(1, "LOG"),
    FILE(2, "FILE");

    private final int code;
    private final String msg;

    LogTypeEnum(final int code, final String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
