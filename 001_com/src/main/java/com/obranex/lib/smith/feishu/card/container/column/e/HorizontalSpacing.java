package com.obranex.lib.smith.feishu.card.container.column.e;

/**
 * Space between columns; toString yields the wire name, and desc is description only.
 */
public enum HorizontalSpacing {
    DEFAULT("default", "默认间距"),
    SMALL("small", "窄间距");

    /**
     * SMALL.name() still returns "SMALL"; this field and toString() give "small".
     */
    public final String name;
    public final String desc;


    HorizontalSpacing(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    @Override
    public String toString() {
        return name;
    }
}
