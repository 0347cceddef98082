/*
 * States of a launcher entry, each pairing the integer code that is stored or sent with a display
 * message; the codes run from 1 to 3 in declaration order.
 */
package com.obranex.launcher.constant;

/**
 * 启动项的状态
 * <p>1 - 正常</p>
 * <p>2 - 准备删除</p>
 * <p>3 - 删除中</p>
 */
public enum LauncherInfoStatusEnum {

    NORMAL(1, "正常"),
    READY_TO_DELETE(2, "准备删除"),
    DELETING(3, "删除中"),
    ;

    private final int code;

    private final String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    LauncherInfoStatusEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
