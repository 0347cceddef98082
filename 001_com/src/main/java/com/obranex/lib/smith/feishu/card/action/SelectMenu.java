/*
 * Describes a static or person select menu whose options live in an insertion-ordered set; an
 * Option can mark itself as the menu's initial choice.
 */
package com.obranex.lib.smith.feishu.card.action;

import com.obranex.lib.smith.feishu.card.Card;
import com.obranex.lib.smith.feishu.card.base.PlaceholderActionBase;
import com.obranex.lib.smith.utils.VarOp;

import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectMenu extends PlaceholderActionBase<SelectMenu> implements Card.IExtra, Card.IAction, Card.IFormElement {
    private static final Logger log = LoggerFactory.getLogger("SelectMenu");

    public enum Tag {
        ITEM("select_static"),
        PERSON("select_person"),
        ;

        public final String name;

        Tag(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Defaults to ITEM; option.setToInit() checks it at call time.
     */
    public Tag tag = Tag.ITEM;

    public Boolean required;

    public String name;

    public Set<Option> options;

    public String initialOption;


    public SelectMenu type(Tag tag) {
        this.tag = tag;
        return this;
    }

    /**
     * The text goes to holder() from the base class.
     */
    public SelectMenu(String holder) {
        this.holder(holder);
    }

    @Override
    public SelectMenu self() {
        return this;
    }

    /**
     * An inner, non-static class, so each Option reads tag and writes initialOption of the menu
     * that made it.
     */
    public class Option extends IOption {
        public Option(String desc) {
            this(desc, desc);
        }

        public Option(String desc, String value) {
            super(desc, value);
        }

        /**
         * For a PERSON menu it logs an error and leaves initialOption as it is; otherwise it
         * copies this option's value.
         */
        public Option setToInit() {
            if (tag == Tag.PERSON) {
                log.error("set option to init when select person typed is not allowed in feishu");
                return this;
            }
            initialOption = this.value;
            return this;
        }
    }

    public Option option(String desc) {
        return this.option(desc, desc);
    }

    public Option option(String desc, String value) {
        Option option = new Option(desc, value);
        this.options = VarOp.safeAdd(this.options, LinkedHashSet::new, option);
        return option;
    }

    /**
     * Uses an empty label and the openId as value, so repeated openIds collapse to one entry in
     * the set.
     */
    public Option person(String openId) {
        return this.option("", openId);
    }

}
