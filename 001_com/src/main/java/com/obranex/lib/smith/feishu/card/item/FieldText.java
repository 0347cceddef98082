package com.obranex.lib.smith.feishu.card.item;

/**
 * 字段; short fields sit side by side (双列).
 */
public class FieldText {
    /**
     * Defaults to true, so fields pair up unless it is set false.
     */
    public boolean isShort = true;

    public Text text;
}
