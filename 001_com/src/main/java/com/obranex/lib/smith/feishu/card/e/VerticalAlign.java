/*
 * Lists the three vertical alignments, each carrying the string written out and a Chinese label;
 * toString yields the string.
 */
package com.obranex.lib.smith.feishu.card.e;

/**
 * 垂直对齐方式
 */
public enum VerticalAlign {
    TOP("top", "顶对齐"),
    CENTER("center", "居中对齐"),
    BOTTOM("bottom", "底部对齐");

    public final String name;
    public final String desc;

    VerticalAlign(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    @Override
    public String toString() {
        return name;
    }
}
