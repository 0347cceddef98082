/*
 * Builds a row of interactive widgets. Each factory method creates one widget, appends it to the
 * actions list and returns it, so the caller can keep configuring it. Widgets appear in the order
 * the factories were called.
 */
package com.obranex.lib.smith.feishu.card.element;

import com.obranex.lib.smith.feishu.card.Card;
import com.obranex.lib.smith.feishu.card.action.Button;
import com.obranex.lib.smith.feishu.card.action.DatePicker;
import com.obranex.lib.smith.feishu.card.action.Input;
import com.obranex.lib.smith.feishu.card.action.Overflow;
import com.obranex.lib.smith.feishu.card.action.SelectMenu;
import com.obranex.lib.smith.utils.VarOp;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see Div
 */
public class Action implements Card.IElement {
    private static final Logger log = LoggerFactory.getLogger("Action");

    public String               tag     = "action";
    public List<Card.IAction>   actions;

    /**
     * The actions field starts null and is only filled once a widget is added. Returns its
     * argument typed as the concrete widget so calls can be chained.
     */
    private <T extends Card.IAction> T action(T action) {
        actions = VarOp.safe(actions, LinkedList::new);
        actions.add(action);
        return action;
    }

    public Input input(String name) {
        return action(new Input().name(name));
    }

    public Button button(String name) {
        return action(new Button(name));
    }

    public SelectMenu selectMenu(String holder) {
        return action(new SelectMenu(holder));
    }

    public SelectMenu selectPerson(String holder) {
        // Same as selectMenu, then switches the type to PERSON on the widget already placed in the
        // list.
        return selectMenu(holder).type(SelectMenu.Tag.PERSON);
    }

    public Overflow overflow() {
        return action(new Overflow());
    }

    public DatePicker datePicker(String holder) {
        // The three picker factories differ only in the DatePicker tag they set: DATE, TIME or
        // DATE_TIME.
        return action(new DatePicker(holder).tag(DatePicker.Tag.DATE));
    }

    public DatePicker timePicker(String holder) {
        return action(new DatePicker(holder).tag(DatePicker.Tag.TIME));
    }

    public DatePicker dateTimePicker(String holder) {
        return action(new DatePicker(holder).tag(DatePicker.Tag.DATE_TIME));
    }
}
