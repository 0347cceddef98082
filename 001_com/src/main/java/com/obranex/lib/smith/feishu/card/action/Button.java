/*
 * Describes a card button that either triggers a callback or opens a link. Fluent setters return
 * this, and self() lets the generic ActionBase setters return a Button too; the constructor fills
 * the label, the style helpers choose a Type, and href turns the button into a link.
 */
package com.obranex.lib.smith.feishu.card.action;

import com.obranex.lib.smith.feishu.card.Card;
import com.obranex.lib.smith.feishu.card.ICard;
import com.obranex.lib.smith.feishu.card.base.ActionBase;
import com.obranex.lib.smith.feishu.card.item.Icon;
import com.obranex.lib.smith.feishu.card.item.Text;
import com.obranex.lib.smith.utils.VarOp;

import java.util.LinkedList;
import java.util.List;

/**
 * 回调按钮/跳转按钮
 *
 */
public class Button extends ActionBase<Button> implements Card.IExtra, Card.IAction, Card.IFormElement {
    /**
     * toString yields the lower-case string, e.g. PRIMARY_FILLED gives primary_filled.
     */
    public enum Type {
        /**
         * 常用按钮类型
         */
        DEFAULT("default"),
        PRIMARY("primary"),
        DANGER("danger"),
        TEXT("text"),
        PRIMARY_TEXT("primary_text"),
        DANGER_TEXT("danger_text"),
        PRIMARY_FILLED("primary_filled"),
        DANGER_FILLED("danger_filled"),
        LASER("laser"),
        ;

        public final String name;

        Type(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    public enum SizeType {
        TINY("tiny"),
        SMALL("small"),
        MEDIUM("medium"),
        LARGE("large"),
        ;

        public final String name;

        SizeType(String desc) {
            this.name = desc;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Fixed element tag; among the other fields only type (DEFAULT) and size (MEDIUM) start with a
     * value.
     */
    public String tag = "button";

    public Text text;

    public String url;

    public Type type = Type.DEFAULT;

    public SizeType size = SizeType.MEDIUM;

    public String width;

    public Icon icon;

    public Text hoverTips;

    /**
     * Boolean, like Checker.disabled.
     */
    public Boolean disabled;

    public Text disabledTips;

    public String actionType;

    /**
     * Separate from the label: name(String) writes text.content and never this field.
     */
    public String name;

    public List<ICard.IBehaviour> behaviours;

    /**
     * Writes the tips through Text.set and returns the button, unlike behaviours(), which returns
     * the list for the caller to add to.
     */
    public Button hoverTips(String desc) {
        this.hoverTips = VarOp.safe(this.hoverTips, Text::new);
        this.hoverTips.set(desc);
        return this;
    }

    public List<ICard.IBehaviour> behaviours() {
        this.behaviours = VarOp.safe(this.behaviours, LinkedList::new);
        return this.behaviours;
    }

    /**
     * The argument is the label shown on the button, passed to name(String).
     */
    public Button(String name) {
        this.name(name);
    }

    /**
     * Each helper below only swaps type; calling two keeps the last, e.g. danger().primary() ends
     * as PRIMARY.
     */
    public Button style(Type type) {
        this.type = type;
        return this;
    }

    public Button text() {
        return this.style(Type.TEXT);
    }

    public Button laser() {
        return this.style(Type.LASER);
    }

    public Button primary() {
        return this.style(Type.PRIMARY);
    }

    public Button primary$filled() {
        return this.style(Type.PRIMARY_FILLED);
    }

    public Button primary$text() {
        return this.style(Type.PRIMARY_TEXT);
    }

    public Button danger() {
        return this.style(Type.DANGER);
    }

    public Button danger$filled() {
        return this.style(Type.DANGER_FILLED);
    }

    public Button danger$text() {
        return this.style(Type.DANGER_TEXT);
    }

    /**
     * 设置按钮名
     *
     * @param name 按钮名
     * @return this
     */
    public Button name(String name) {
        this.text = VarOp.safe(this.text, Text::new);
        this.text.content = name;
        return this;
    }

    /**
     * Also sets the text tag, which the one-argument form leaves as it was.
     */
    public Button name(Text.Type tag, String name) {
        this.text = VarOp.safe(this.text, Text::new);
        this.text.content = name;
        this.text.tag = tag;
        return this;
    }

    /**
     * 跳转链接
     *
     * @param name 地址
     * @return this
     */
    public Button href(String name) {
        this.value = null; // remove callback
        this.url = name;
        return this;
    }

    /**
     * Returned by the chained ActionBase setters so they yield a Button rather than the base type.
     */
    @Override
    public Button self() {
        return this;
    }
}
