package com.obranex.lib.smith.feishu.card.pair;

import com.obranex.lib.smith.feishu.card.action.SelectMenu;
import com.obranex.lib.smith.feishu.card.item.Text;

/**
 * A div's text and its extra, the same objects the div holds.
 */
public class TextSelectMenu {
    public final Text text;

    public final SelectMenu selectMenu;

    /**
     * The fields can't be reassigned, yet both objects stay shared with the div and editable.
     */
    public TextSelectMenu(Text text, SelectMenu selectMenu) {
        this.text = text;
        this.selectMenu = selectMenu;
    }
}
