package com.obranex.lib.smith.feishu.card.pair;

import com.obranex.lib.smith.feishu.card.item.Img;
import com.obranex.lib.smith.feishu.card.item.Text;

/**
 * A div's text and its extra, the same objects the div holds.
 */
public class TextImg {
    public final Text text;

    public final Img img;

    /**
     * Assigns references only; a null text or img is accepted unchecked.
     */
    public TextImg(Text text, Img img) {
        this.text = text;
        this.img = img;
    }
}
