/*
 * Divider element that carries only its tag and no content.
 */
package com.obranex.lib.smith.feishu.card.element;

import com.obranex.lib.smith.feishu.card.Card;

public class Line implements Card.IElement {
    // 分割线
    public String tag = "hr";
}
