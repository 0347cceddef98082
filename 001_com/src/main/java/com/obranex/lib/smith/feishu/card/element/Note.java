/*
 * Small footnote element holding an ordered list of images and texts. Each adder appends one item
 * and returns it for further setup.
 */
package com.obranex.lib.smith.feishu.card.element;

import com.obranex.lib.smith.feishu.card.Card;
import com.obranex.lib.smith.feishu.card.item.Img;
import com.obranex.lib.smith.feishu.card.item.Text;
import com.obranex.lib.smith.utils.VarOp;

import java.util.LinkedList;
import java.util.List;

/**
 * 备注信息
 */
public class Note implements Card.IElement {
    public String                        tag      = "note";
    public List<Card.INoteElement> elements;

    public <T extends Card.INoteElement> T element(T e) {
        // Public, so any INoteElement can be appended, not only images and texts; all three
        // shortcuts go through it.
        this.elements = VarOp.safeAdd(this.elements, LinkedList::new, e);
        return e;
    }

    public Img img(String key) {
        return element(new Img(key));
    }

    public Text text(String content) {
        return element(new Text(content));
    }

    public Text markdown(String content) {
        return element(new Text(Text.Type.MARKDOWN, content));
    }
}
