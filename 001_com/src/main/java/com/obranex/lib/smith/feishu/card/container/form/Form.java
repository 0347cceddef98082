/*
 * A card form element that keeps its own ordered list of form fields, separate from
 * ElementHolder's list. Each factory builds a field, sets its name, required flag or placeholder
 * text, appends it through element(), and returns it for further configuration. Submit buttons are
 * ordinary buttons marked with the form_submit action type.
 */
package com.obranex.lib.smith.feishu.card.container.form;

import com.obranex.lib.smith.feishu.card.Card;
import com.obranex.lib.smith.feishu.card.action.Button;
import com.obranex.lib.smith.feishu.card.action.Checker;
import com.obranex.lib.smith.feishu.card.action.DatePicker;
import com.obranex.lib.smith.feishu.card.action.Input;
import com.obranex.lib.smith.feishu.card.action.SelectMenu;
import com.obranex.lib.smith.utils.VarOp;

import java.util.LinkedList;
import java.util.List;

public class Form implements Card.IElement {
    public String tag = "form";
    public String name;
    /**
     * This field has no initializer; element() reassigns it through VarOp.safe before each add.
     */
    public List<Card.IFormElement> elements;

    public <T extends Card.IFormElement> T element(T element) {
        this.elements = VarOp.safe(elements, LinkedList::new);
        this.elements.add(element);
        return element;
    }

    public Input input(String placeholder) {
        return input(placeholder, true);
    }

    /**
     * The placeholder argument is passed to name(), so the input's name equals that text. The
     * one-argument overload always makes the input required.
     */
    public Input input(String placeholder, boolean required) {
        return element(new Input().name(placeholder).required(required));
    }

    /**
     * @param content content
     * @param name    Name of FormField
     * @return interaction component
     */
    public Button submit(String content, final String name) {
        final Button button = new Button(content);
        // set type of interaction component.
        button.actionType = "form_submit";
        button.name = name;
        return element(button);
    }

    /**
     * The holder text goes to the SelectMenu constructor, while name and the required flag are set
     * on the fields afterwards.
     */
    public SelectMenu selectMenu(String holder, final String name, final boolean required) {
        final SelectMenu selectMenu = new SelectMenu(holder);
        selectMenu.required = required;
        selectMenu.name = name;
        return element(selectMenu);
    }

    /**
     * Unlike the other factories, this calls element() only for its effect and returns the local
     * checker, which is the same object.
     */
    public Checker checker(final String name, String text) {
        final Checker checker = new Checker();
        checker.name = name;
        checker.text(text);
        element(checker);
        return checker;
    }

    /**
     * Adds an ordinary select menu and then sets its type to PERSON on that same listed object.
     */
    public SelectMenu selectPerson(String holder, final String name, final boolean required) {
        return selectMenu(holder, name, required).type(SelectMenu.Tag.PERSON);
    }


    /**
     * The three picker factories differ only in the DatePicker.Tag given to tag(): DATE, TIME or
     * DATE_TIME. Each picker is appended after its tag has been applied.
     */
    public DatePicker datePicker(String holder, final String name, final boolean required) {
        final DatePicker picker = new DatePicker(holder);
        picker.required = required;
        picker.name = name;
        return element(picker.tag(DatePicker.Tag.DATE));
    }

    public DatePicker timePicker(String holder, final String name, final boolean required) {
        final DatePicker picker = new DatePicker(holder);
        picker.required = required;
        picker.name = name;
        return element(picker.tag(DatePicker.Tag.TIME));
    }

    public DatePicker dateTimePicker(String holder, final String name, final boolean required) {
        final DatePicker picker = new DatePicker(holder);
        picker.required = required;
        picker.name = name;
        return element(picker.tag(DatePicker.Tag.DATE_TIME));
    }
}
