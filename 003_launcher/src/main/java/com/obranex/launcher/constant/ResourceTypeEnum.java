/*
 * Lists the editor and game resource kinds, each with a current name and an older name; the older
 * names equal the type strings LauncherInfoTypeEnum parses.
 */
package com.obranex.launcher.constant;

public enum ResourceTypeEnum {

    /**
     * 编辑器
     */
    EDITOR("Editor_Win64", "Overseas_Editor_Win64"),

    /**
     * 游戏端
     */
    GAME("Game_Win64", "Overseas_Mobile_Win64");

    private final String name;
    private final String oldName;

    ResourceTypeEnum(final String name, final String oldName) {
        this.name = name;
        this.oldName = oldName;
    }

    public String getName() {
        return name;
    }

    public String getOldName() {
        return oldName;
    }
}
