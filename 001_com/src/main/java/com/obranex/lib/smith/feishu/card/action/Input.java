/*
 * Describes a form text input with fluent setters; inputType stores the enum's string and, for
 * multiline, also turns on autoResize with four rows.
 */
package com.obranex.lib.smith.feishu.card.action;

import com.obranex.lib.smith.feishu.card.Card;
import com.obranex.lib.smith.feishu.card.base.ActionBase;
import com.obranex.lib.smith.feishu.card.item.Text;
import com.obranex.lib.smith.utils.VarOp;

public class Input extends ActionBase<Input> implements Card.IFormElement,Card.IAction {
    /**
     * value is the string that inputType() copies into the input.
     */
    public enum InputType {
        /**
         * 输入类型：
         * 单行文本框:text
         * 多行文本框:multiline_text，自动设置 autoResize 为 true、rows 为 4
         * 密码框:password
         */
        TEXT("text","单行文本"),
        MULTILINE_TEXT("multiline_text","多行文本"),
        PASSWORD("password","密码"),
        ;

        public String value;

        public String description;

        InputType(String paramType, String description) {
            this.value = paramType;
            this.description = description;
        }
    }

    public String tag ="input";

    public String name;

    public Boolean required;

    public Boolean disabled;

    public Text placeholder;

    public String defaultValue;

    public String width;

    public Integer maxLength;

    public Text label;

    public String labelPosition;

    public String inputType;

    /**
     * Primitives, so autoResize starts false and rows 0 rather than null.
     */
    public boolean autoResize;

    public int rows;

    public Input name(String name) {
        this.name = name;
        return this;
    }

    public Input required(boolean b) {
        this.required = b;
        return this;
    }

    public Input disabled(boolean b) {
        this.disabled = b;
        return this;
    }

    /**
     * Returns the Text itself for the caller to fill in, unlike the setters, which return the
     * Input.
     */
    public Text placeholder() {
        this.placeholder = VarOp.safe(this.placeholder, Text::new);
        return this.placeholder;
    }

    public Input defaultValue(String value) {
        this.defaultValue = value;
        return this;
    }

    public Input width(String width) {
        this.width = width;
        return this;
    }
    public Input maxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }
    public Text label() {
        this.label = VarOp.safe(this.label, Text::new);
        return this.label;
    }
    /**
     * Stores whatever string is passed; the parameter name does not limit it.
     */
    public Input labelPosition(String left) {
        this.labelPosition = left;
        return this;
    }
    /**
     * Setter order matters: rows(2) before inputType(MULTILINE_TEXT) is replaced by 4, while
     * rows(2) after it sticks; other types leave autoResize and rows unchanged.
     */
    public Input inputType(InputType value) {
        this.inputType = value.value;
        // equals on an enum is identity, so only MULTILINE_TEXT enters here.
        if(value.equals(InputType.MULTILINE_TEXT))
        {
            this.autoResize = true;
            this.rows= 4;
        }

        return this;
    }

    public Input rows(int x) {
        this.rows =x;
        return this;
    }

    @Override
    public Input self() {
        return this;
    }
}
