package com.obranex.launcher.constant;

/**
 * runtime config: 启动模式.
 * <p>
 * 1.推荐<br>
 * 2.最小<br>
 * 3.crash<br>
 * 4.本地
 */
public enum RuntimeConfigTypeEnum {

    /**
     * 推荐
     */
    RECOMMENDED("recommended"),

    /**
     * 最小
     */
    MINIMUM("mini"),

    /**
     * crash
     */
    CRUSH("crush"),

    /**
     * 本地
     */
    LOCAL("local"),


    ;

    private String code;

    /**
     * The code differs from the constant name: MINIMUM is "mini" and CRUSH is "crush". Compare
     * codes, not names.
     */
    public String getCode() {
        return code;
    }

    RuntimeConfigTypeEnum(String code) {
        this.code = code;
    }
}
