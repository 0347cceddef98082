/*
 * Base for containers that collect card elements. Each factory method builds a new element,
 * appends it to one shared list through element(), and returns the new element so the caller
 * configures it in place. The list keeps insertion order, so the order of the factory calls is the
 * order of the elements.
 */
package com.obranex.lib.smith.feishu.card.base;

import com.obranex.lib.smith.feishu.card.Card;
import com.obranex.lib.smith.feishu.card.ICard;
import com.obranex.lib.smith.feishu.card.action.Checker;
import com.obranex.lib.smith.feishu.card.container.collapsible.CollapsiblePanel;
import com.obranex.lib.smith.feishu.card.container.form.Form;
import com.obranex.lib.smith.feishu.card.element.Action;
import com.obranex.lib.smith.feishu.card.element.Chart;
import com.obranex.lib.smith.feishu.card.element.ColumnSet;
import com.obranex.lib.smith.feishu.card.element.Div;
import com.obranex.lib.smith.feishu.card.element.Line;
import com.obranex.lib.smith.feishu.card.element.Note;
import com.obranex.lib.smith.feishu.card.item.Img;
import com.obranex.lib.smith.utils.VarOp;

import java.util.LinkedList;
import java.util.List;

public abstract class ElementHolder implements ICard.IElementHolder {

    /**
     * The field has no initializer and only element() assigns it here, so unless it is set
     * directly it stays null, and getElements() returns null, until the first element is added.
     */
    public List<Card.IElement> elements;

    public List<Card.IElement> getElements() {
        return elements;
    }

    /**
     * Reassigns the list through VarOp.safe with LinkedList::new as the constructor to use, then
     * appends. Returning the argument with its own type lets each factory hand back a Div, Note
     * and so on.
     */
    private <T extends Card.IElement> T element(T element) {
        this.elements = VarOp.safe(this.elements, LinkedList::new);
        this.elements.add(element);
        return element;
    }

    public Div div() {
        return element(new Div());
    }

    public Note note() {
        return element(new Note());
    }

    public Line line() {
        return element(new Line());
    }

    public Img img(final String token) {
        return element(new Img(token));
    }

    public Action action() {
        return element(new Action());
    }

    public ColumnSet columnSet() {
        return element(new ColumnSet());
    }

    public CollapsiblePanel collapsible() {
        return element(new CollapsiblePanel());
    }

    public Form form() {
        return element(new Form());
    }

    public Checker checker() {
        return element(new Checker());
    }

    public Chart chart() {
        return element(new Chart());
    }

}
