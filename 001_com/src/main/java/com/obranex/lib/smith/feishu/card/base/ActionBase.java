/*
 * Shared base for card actions that carry an optional JSON value map and a confirm dialog;
 * subclasses implement self() so every fluent method returns the concrete subclass.
 */
package com.obranex.lib.smith.feishu.card.base;

import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.feishu.card.item.Confirm;
import com.obranex.lib.smith.utils.VarOp;

public abstract class ActionBase<T> {

    public JSONObject value;
    public Confirm confirm;


    /**
     * Merges data into value, overwriting keys already present; for example, binding {"a":2} onto
     * {"a":1,"b":3} gives {"a":2,"b":3}.
     */
    public T bind(JSONObject data) {
        this.value = VarOp.safe(this.value, JSONObject::new);
        this.value.putAll(data);
        return self();
    }

    public T confirm(String title, String text) {
        this.confirm = VarOp.safe(this.confirm, Confirm::new);
        this.confirm.set(title, text);
        return self();
    }

    public abstract T self();

}
