package com.obranex.lib.smith.feishu.card.pair;

import com.obranex.lib.smith.feishu.card.action.Button;
import com.obranex.lib.smith.feishu.card.item.Text;

/**
 * A div's text and its extra, the same objects the div holds.
 */
public class TextButton {
    public final Text text;

    public final Button button;

    /**
     * The fields are final, but the Text and Button stay mutable, so edits reach the div.
     */
    public TextButton(Text text, Button button) {
        this.text = text;
        this.button = button;
    }
}
