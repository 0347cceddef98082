/*
 * Ways a column layout adapts to narrow screens, from plain proportional shrinking to stacked,
 * wrapping, or equal two- and three-column splits.
 */
package com.obranex.lib.smith.feishu.card.container.column.e;

public enum FlexMode {
    NONE("none", "默认值。不做布局上的自适应，在窄屏幕下按比例压缩列宽度"),
    FLOW("flow", "列布局变为 行布局，且每列（行）宽度强制拉伸为100%，所有列自适应为上下堆叠排布"),
    STRETCH("stretch", "列流式排布（自动换行），当一行展示不下下一列时，自动换至下一行展示"),
    BISECT("bisect", "两列等分布局"),
    TRISECT("trisect", "三列等分布局");

    public final String name;
    public final String desc;


    FlexMode(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    /**
     * Returns the lowercase value rather than the constant name; for example, BISECT gives
     * "bisect".
     */
    @Override
    public String toString() {
        return name;
    }
}
