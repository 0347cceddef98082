package com.obranex.lib.smith.feishu.card.pair;

import com.obranex.lib.smith.feishu.card.action.DatePicker;
import com.obranex.lib.smith.feishu.card.item.Text;

/**
 * A div's text and its extra, the same objects the div holds.
 */
public class TextDatePicker {
    public final Text text;

    public final DatePicker datePicker;

    /**
     * Holds references, not copies, so changing either object changes the div's content too.
     */
    public TextDatePicker(Text text, DatePicker datePicker) {
        this.text = text;
        this.datePicker = datePicker;
    }
}
