/*
 * Column layout element. Flex mode, background style and spacing start at their NONE or DEFAULT
 * values, and columns are added one at a time in display order.
 */
package com.obranex.lib.smith.feishu.card.element;

import com.obranex.lib.smith.feishu.card.Card;
import com.obranex.lib.smith.feishu.card.container.column.Column;
import com.obranex.lib.smith.feishu.card.container.column.e.BackgroundStyle;
import com.obranex.lib.smith.feishu.card.container.column.e.FlexMode;
import com.obranex.lib.smith.feishu.card.container.column.e.HorizontalSpacing;
import com.obranex.lib.smith.feishu.card.container.column.e.Width;
import com.obranex.lib.smith.utils.VarOp;

import java.util.LinkedList;
import java.util.List;

/**
 * 列集合
 */
public class ColumnSet implements Card.IElement {
    public String           tag              = "column_set";
    // 流式布局模式
    public FlexMode         flexMode         = FlexMode.NONE;
    // 背景样式
    public BackgroundStyle  backgroundStyle  = BackgroundStyle.DEFAULT;
    // 列间距
    public HorizontalSpacing horizontalSpacing = HorizontalSpacing.DEFAULT;

    // 列
    public List<Column> columns;

    public Column column() {
        // Appends a fresh column and returns it; the list stays null until the first call.
        this.columns = VarOp.safe(this.columns, LinkedList::new);
        Column c = new Column();
        this.columns.add(c);
        return c;
    }

    public Column weighted(int level) {
        // Adds a column whose Width is set to WEIGHTED, with level passed as the value.
        return column().set(Width.WEIGHTED, level);
    }
}
