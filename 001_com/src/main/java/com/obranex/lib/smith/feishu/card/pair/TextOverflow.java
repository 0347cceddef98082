package com.obranex.lib.smith.feishu.card.pair;

import com.obranex.lib.smith.feishu.card.action.Overflow;
import com.obranex.lib.smith.feishu.card.item.Text;

/**
 * A div's text and its extra, the same objects the div holds.
 */
public class TextOverflow {
    public final Text text;

    public final Overflow overflow;

    /**
     * No copies are made, so edits through these fields appear in the div itself.
     */
    public TextOverflow(Text text, Overflow overflow) {
        this.text = text;
        this.overflow = overflow;
    }
}
