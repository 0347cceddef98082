package com.obranex.lib.smith.log.enums;

/**
 * Type of a dynamic field as registered on the log server (RegisterField.fieldType holds the code).
 */
public enum LogFieldTypeEnum {
    /**
     * The code is what RegisterField stores. Codes start at 1, and msg repeats the constant name.
     */
    STRING(1, "STRING"),
    NUMBER(2, "NUMBER");

    private final int code;
    private final String msg;

    LogFieldTypeEnum(final int code, final String msg) {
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
