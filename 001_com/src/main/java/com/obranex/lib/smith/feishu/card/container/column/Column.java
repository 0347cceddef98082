/*
 * One column of a column layout. It holds its own elements and defaults to auto width, weight 1
 * and top alignment.
 */
package com.obranex.lib.smith.feishu.card.container.column;

import com.obranex.lib.smith.feishu.card.base.ElementHolder;
import com.obranex.lib.smith.feishu.card.container.column.e.Width;
import com.obranex.lib.smith.feishu.card.e.VerticalAlign;

public class Column extends ElementHolder {
    public String tag = "column";
    public Width width = Width.AUTO;
    public int weight = 1;
    public VerticalAlign verticalAlign = VerticalAlign.TOP;


    /**
     * According to Width's descriptions, weight shapes the column only under WEIGHTED; under AUTO
     * the width follows the content.
     */
    public Column set(Width width, final int weight) {
        this.width = width;
        this.weight = weight;
        return this;
    }

    public Column set(final VerticalAlign verticalAlign) {
        this.verticalAlign = verticalAlign;
        return this;
    }
}
