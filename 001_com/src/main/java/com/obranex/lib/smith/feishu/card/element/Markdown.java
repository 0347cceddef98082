/*
 * Standalone markdown element: a content string and an optional href JSON object, both null by
 * default.
 */
package com.obranex.lib.smith.feishu.card.element;

import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.feishu.card.Card;

/**
 * 作为文本解析的 MD 元素
 */
public class Markdown implements Card.IElement {
    public String     tag  = "markdown";

    public String     content;
    public JSONObject href;
}
