/*
 * Describes a collapsed menu of options; option() builds each Option and adds it to a
 * LinkedHashSet.
 */
package com.obranex.lib.smith.feishu.card.action;

import com.obranex.lib.smith.feishu.card.Card;
import com.obranex.lib.smith.feishu.card.base.ActionBase;
import com.obranex.lib.smith.utils.VarOp;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 折叠按钮组
 *
 */
public class Overflow extends ActionBase<Overflow> implements Card.IExtra, Card.IAction {
    public static class Option extends IOption {
        public Option(String desc) {
            super(desc);
        }

        public Option(String desc, String value) {
            super(desc, value);
        }

    }

    @Override
    public Overflow self() {
        return this;
    }

    public String tag = "overflow";

    public Set<Option> options;

    /**
     * The text doubles as the value.
     */
    public Option option(String desc) {
        return this.option(desc, desc);
    }

    /**
     * Options compare by value, so a second option with an existing value leaves the set
     * unchanged, though the new Option is still returned.
     */
    public Option option(String desc, String value) {
        Option option = new Option(desc, value);
        this.options = VarOp.safeAdd(this.options, LinkedHashSet::new, option);
        return option;
    }
}
