/*
 * Tag label with text and a header color; tag is fixed to text_tag.
 */
package com.obranex.lib.smith.feishu.card.item;

import com.obranex.lib.smith.feishu.card.Header;

/**
 * 标题后缀标签
 */
public class TextTag {
    public String tag = "text_tag";

    public Text text;

    public Header.Color color;
}
