package com.obranex.lib.smith.feishu.card.item;

import com.obranex.lib.smith.feishu.card.Card;

/**
 * 图片; alt is the hover tip, empty unless set.
 */
public class Img implements Card.IElement, Card.IExtra, Card.INoteElement {
    public String tag = "img";

    public String imgKey;

    public Text alt = new Text("");

    public Img(String imgKey) {
        this.imgKey = imgKey;
    }

    /**
     * Changes the existing Text in place and keeps its tag; returns this for chaining.
     */
    public Img alt(String alt) {
        this.alt.set(alt);
        return this;
    }
}
