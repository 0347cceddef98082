/*
 * Card text element: content plus a tag that picks plain text or markdown, with setters that
 * return this for chaining.
 */
package com.obranex.lib.smith.feishu.card.item;

import com.obranex.lib.smith.feishu.card.Card;

/**
 * 文本; plain text unless the tag is set to MARKDOWN.
 */
public class Text implements Card.INoteElement {
    /**
     * toString gives the wire tag, e.g. MARKDOWN gives "lark_md".
     */
    public enum Type {
        TEXT("plain_text"),
        MARKDOWN("lark_md"),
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

    /**
     * New instances start as plain text unless a Type is passed to a constructor or set later.
     */
    public Type tag = Type.TEXT;

    public String content;

    public Text() {
    }

    public Text(String content) {
        this.content = content;
    }

    public Text(Type tag) {
        this.tag = tag;
    }

    public Text(Type tag, String content) {
        this.tag = tag;
        this.content = content;
    }

    /**
     * Returns this so calls chain.
     */
    public Text set(String content) {
        this.content = content;
        return this;
    }

    public Text set(Type tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Same as set(Type); for example new Text("a").also(Type.MARKDOWN) leaves content "a" with tag
     * lark_md.
     */
    public Text also(Type tag) {
        return this.set(tag);
    }
}
