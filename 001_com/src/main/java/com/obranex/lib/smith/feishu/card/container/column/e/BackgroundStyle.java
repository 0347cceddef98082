/*
 * Column background styles: default (white, black in dark mode) or grey, where an outer layout's
 * colour overrides those nested inside it.
 */
package com.obranex.lib.smith.feishu.card.container.column.e;

public enum BackgroundStyle {
    DEFAULT("default", "默认的白底样式，dark mode下为黑底"),
    GREY("grey", "灰底样式。当存在多列布局的嵌套时，上层多列布局的颜色覆盖下层多列布局的颜色");
    public final String name;
    public final String desc;


    BackgroundStyle(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    @Override
    public String toString() {
        return name;
    }
}
