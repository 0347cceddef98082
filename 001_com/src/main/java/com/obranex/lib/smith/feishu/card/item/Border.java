/*
 * Border style holding a color and a corner radius, both as strings.
 */
package com.obranex.lib.smith.feishu.card.item;

/**
 * 边框
 */
public class Border {
    public String color;

    public String cornerRadius;
}
