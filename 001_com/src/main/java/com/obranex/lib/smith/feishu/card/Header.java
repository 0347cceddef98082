/*
 * Builds a card header: the constructor writes a title and colour, and further calls add a
 * subtitle, icon key and text tags, each getting its holder object through VarOp.safe before
 * writing into it.
 */
package com.obranex.lib.smith.feishu.card;

import com.obranex.lib.smith.feishu.card.item.Text;
import com.obranex.lib.smith.feishu.card.item.TextTag;
import com.obranex.lib.smith.utils.VarOp;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 卡片头
 *
 */
public class Header {

    /**
     * Several constants share one string, for example SUC, DONE and GREEN all yield green, and
     * toString returns that string rather than the constant's name.
     */
    public enum Color {
        /**
         * 常用颜色
         */
        BLUE("blue"),
        BLUE2("wathet"),
        BLUE_GREEN("turquoise"),
        GREEN("green"),
        YELLOW("yellow"),
        ORANGE("orange"),
        RED("red"),
        RED2("carmine"),
        RED_BLUE("violet"),
        PURPLE("purple"),
        DARK_BLUE("indigo"),
        GREY("grey"),
        DEFAULT("default"),
        /**
         * 语义颜色
         */
        SUC("green"),
        DONE("green"),
        WARN("orange"),
        ERR("red"),
        EXCEPT("red"),
        FAIL("red"),
        MISS("grey"),
        ;

        public final String name;

        Color(String desc) {
            this.name = desc;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    public Header(String title, Color lightColor) {
        set(title, lightColor);
    }

    public Text title;

    public Text subtitle;

    public Color template;

    public Icon icon;

    public List<TextTag> textTagList;

    /**
     * Only content is written, so other fields of the title Text are not touched by a repeated
     * call.
     */
    public void set(String title) {
        this.title = VarOp.safe(this.title, Text::new);
        this.title.content = title;
    }

    /**
     * The arguments are appended in the order given; passing none adds nothing.
     */
    public void addTextTag(TextTag... textTags) {
        this.textTagList = VarOp.safe(this.textTagList, LinkedList::new);
        this.textTagList.addAll(Arrays.asList(textTags));
    }

    public static class Icon {
        public String imgKey;
    }

    public void icon(String imgKey) {
        this.icon = VarOp.safe(this.icon, Icon::new);
        this.icon.imgKey = imgKey;
    }

    public void sub(String desc) {
        this.subtitle = VarOp.safe(this.subtitle, Text::new);
        this.subtitle.content = desc;
    }

    public void set(Color lightColor) {
        this.template = lightColor;
    }

    /**
     * Same as calling set(title) and then set(lightColor).
     */
    public void set(String title, Color lightColor) {
        this.set(title);
        this.set(lightColor);
    }


}
