/*
 * Confirmation dialog; set replaces both title and text with new plain Text objects.
 */
package com.obranex.lib.smith.feishu.card.item;

/**
 * 二次确认弹窗
 */
public class Confirm {
    public Text title;

    public Text text;

    public void set(String title, String text) {
        this.title = new Text(title);
        this.text = new Text(text);
    }
}
