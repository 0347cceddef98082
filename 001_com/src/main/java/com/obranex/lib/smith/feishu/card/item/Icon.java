package com.obranex.lib.smith.feishu.card.item;

/**
 * 图标库中的图标, picked by token; size such as "20px 20px".
 */
public class Icon {
    /**
     * The tag has a fixed default; token and size stay null until set.
     */
    public String tag = "standard_icon";

    public String token;

    public String size;
}
