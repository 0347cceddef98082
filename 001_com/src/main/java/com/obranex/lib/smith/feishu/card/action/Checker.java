/*
 * Describes a checkbox card element with label text, an optional button area and styling; the
 * accessor methods create a missing part and hand it back so the caller can fill it in.
 */
package com.obranex.lib.smith.feishu.card.action;

import com.obranex.lib.smith.feishu.card.Card;
import com.obranex.lib.smith.feishu.card.ICard;
import com.obranex.lib.smith.feishu.card.item.Confirm;
import com.obranex.lib.smith.feishu.card.item.Text;
import com.obranex.lib.smith.utils.VarOp;

import java.util.LinkedList;
import java.util.List;

public class Checker implements Card.IFormElement, Card.IElement{
    // key
    public String tag = "checker";

    // value
    public String name;

    /**
     * A Boolean, so when unset it stays null rather than false.
     */
    public Boolean checked;

    // text
    public Text text;

    /**
     * Held as a String rather than a Boolean.
     */
    public String overallCheckable;

    // button area
    public ButtonArea buttonArea;

    // style
    public CheckStyle checkStyle;

    public String margin;

    public String padding;

    // common
    public Confirm confirm;

    public List<ICard.IBehaviour> behaviours;

    public Text hoverTips;

    public Boolean disabled;

    public Text disabledTips;

    /**
     * Returns the Text, not the Checker, so chaining continues on the label.
     */
    public Text text(String text) {
        this.text = VarOp.safe(this.text, Text::new);
        this.text.set(text);
        return this.text;
    }

    public ButtonArea buttonArea() {
        this.buttonArea = VarOp.safe(this.buttonArea, ButtonArea::new);
        return this.buttonArea;
    }

    public static class ButtonArea {
        public String pcDisplayRule;

        public List<Button> buttons;

        /**
         * Returns the area itself, so rule(...).buttons() chains.
         */
        public ButtonArea rule(String rule) {
            this.pcDisplayRule = rule;
            return this;
        }

        public List<Button> buttons() {
            this.buttons = VarOp.safe(this.buttons, LinkedList::new);
            return this.buttons;
        }
    }

    /**
     * Both fields are boxed and stay null until set.
     */
    public static class CheckStyle {
        public Boolean showStrikethrough;

        public Float opacity;
    }

}
