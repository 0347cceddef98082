/*
 * Adds a placeholder text to ActionBase: holder() obtains the Text through VarOp.safe, replaces
 * only its content and returns self() for chaining.
 */
package com.obranex.lib.smith.feishu.card.base;

import com.obranex.lib.smith.feishu.card.item.Text;
import com.obranex.lib.smith.utils.VarOp;

public abstract class PlaceholderActionBase<T> extends ActionBase<T> {

    public Text placeholder;

    public T holder(String holder) {
        this.placeholder = VarOp.safe(this.placeholder, Text::new);
        this.placeholder.content = holder;
        return self();
    }

}
