/*
 * Pairs the editor and game sides with fixed app-key strings, read through getAppKey, with no
 * other behavior.
 */
package com.obranex.launcher.constant;

public enum EventTrackAppKeyEnum {

    /**
     * 编辑器
     */
    EDITOR_SPACE("editorSpaceAppKey"),

    /**
     * 游戏端
     */
    GAME_SPACE("gameSpaceAppKey"),

    ;

    private final String appKey;

    public String getAppKey() {
        return appKey;
    }

    EventTrackAppKeyEnum(final String appKey) {
        this.appKey = appKey;
    }
}
