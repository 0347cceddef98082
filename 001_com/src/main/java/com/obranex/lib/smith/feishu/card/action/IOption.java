/*
 * Base for selectable options: a display Text plus a value that defaults to the text and alone
 * decides hashing and equality.
 */
package com.obranex.lib.smith.feishu.card.action;

import com.obranex.lib.smith.easy.EasyString;
import com.obranex.lib.smith.feishu.card.item.Text;

public abstract class IOption {
    public Text text;

    public String value;

    public IOption(String desc, String value) {
        this.text = new Text(desc);
        this.value = value;
    }

    public IOption(String desc) {
        this(desc, desc);
    }


    @Override
    public int hashCode() {
        // Null and empty values both hash to 0.
        if (EasyString.isEmpty(value)) return 0;
        return value.hashCode();
    }

    @Override
    public boolean equals(Object anObject) {
        if (anObject instanceof IOption) {
            IOption other = (IOption) anObject;
            // An option whose value is null equals nothing, itself included.
            if (this.value != null && other.value != null) {
                return this.value.equals(other.value);
            }
            return false;
        } else
            return false;
    }
}
