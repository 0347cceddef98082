/*
 * Column width modes: match the content, or share the width by weight. toString gives the
 * lowercase value, such as "weighted".
 */
package com.obranex.lib.smith.feishu.card.container.column.e;

public enum Width {
    AUTO("auto", "列宽度与列内元素宽度一致"),
    WEIGHTED("weighted", "列宽度按weight定义的权重分布");

    public final String name;
    public final String desc;


    Width(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    @Override
    public String toString() {
        return name;
    }
}
