/*
 * Text block element holding one text, at most one side widget in extra, and an optional list of
 * fields. The text$ and markdown$ methods set the text and the extra together and return a pair
 * object wrapping both, so callers can configure either half afterwards. Text and extra are single
 * slots that later calls overwrite, while fields only grow.
 */
package com.obranex.lib.smith.feishu.card.element;

import com.obranex.lib.smith.feishu.card.Card;
import com.obranex.lib.smith.feishu.card.action.Button;
import com.obranex.lib.smith.feishu.card.action.DatePicker;
import com.obranex.lib.smith.feishu.card.action.Overflow;
import com.obranex.lib.smith.feishu.card.action.SelectMenu;
import com.obranex.lib.smith.feishu.card.item.FieldText;
import com.obranex.lib.smith.feishu.card.item.Img;
import com.obranex.lib.smith.feishu.card.item.Text;
import com.obranex.lib.smith.feishu.card.pair.TextButton;
import com.obranex.lib.smith.feishu.card.pair.TextDatePicker;
import com.obranex.lib.smith.feishu.card.pair.TextImg;
import com.obranex.lib.smith.feishu.card.pair.TextOverflow;
import com.obranex.lib.smith.feishu.card.pair.TextSelectMenu;
import com.obranex.lib.smith.utils.VarOp;

import java.util.LinkedList;
import java.util.List;

/**
 * 文本形式的纯文本元素。
 */
public class Div implements Card.IElement {
    public String          tag = "div";
    // 文本
    public Text            text;

    public Card.IExtra     extra;

    // 字段列表
    public List<FieldText> fields;

    private <T extends Card.IExtra> T extra(T extra) {
        // Stores the widget as the only extra, first making sure a text with non-null content
        // exists, so an extra is never left without text. For example, text$button(null, "ok")
        // sets the content to null, and this step then resets it to the empty string.
        if (this.text == null || this.text.content == null) {
            // 没有文本时，提供默认空串文本
            text("");
        }
        this.extra = extra;
        return extra;
    }

    // ------------------------------
    // Text
    // ------------------------------

    public Text text(String content) {
        // Each call sets the content of the Div's single text field, so only the content from the
        // last text or markdown call remains.
        this.text = VarOp.safe(text, Text::new);
        text.content = content;
        return text;
    }

    public Text markdown(String content) {
        // Goes through text(), so it shares the same text field, then applies the MARKDOWN type
        // through also.
        return text(content).also(Text.Type.MARKDOWN);
    }

    // ------------------------------
    // Button
    // ------------------------------

    private Button button(String name) {
        // Each private widget helper routes through extra(), so creating one replaces any widget
        // attached before it.
        return extra(new Button(name));
    }

    public TextButton text$button(String desc, String name) {
        // Java evaluates arguments left to right, so the text is set before extra() checks it. The
        // empty-text default only comes into play when desc is null.
        return new TextButton(text(desc), button(name));
    }

    public TextButton markdown$button(String desc, String name) {
        return new TextButton(markdown(desc), button(name));
    }

    // ------------------------------
    // Img
    // ------------------------------

    private Img img(String key) {
        return extra(new Img(key));
    }
    
    public TextImg text$img(String desc, String key) {
        return new TextImg(text(desc), img(key));
    }

    public TextImg markdown$img(String desc, String key) {
        return new TextImg(markdown(desc), img(key));
    }

    // ------------------------------
    // Select Menu
    // ------------------------------

    private SelectMenu select$menu(String holder) {
        return extra(new SelectMenu(holder));
    }

    public TextSelectMenu text$select$menu(String desc, String holder) {
        return new TextSelectMenu(text(desc), select$menu(holder));
    }

    public TextSelectMenu markdown$select$menu(String desc, String holder) {
        return new TextSelectMenu(markdown(desc), select$menu(holder));
    }

    public TextSelectMenu text$select$person(String desc, String holder) {
        // Person pickers are select menus whose type is switched to PERSON after they become the
        // extra.
        return new TextSelectMenu(text(desc), select$menu(holder).type(SelectMenu.Tag.PERSON));
    }

    public TextSelectMenu markdown$select$person(String desc, String holder) {
        return new TextSelectMenu(markdown(desc), select$menu(holder).type(SelectMenu.Tag.PERSON));
    }

    // ------------------------------
    // DatePicker
    // ------------------------------

    private DatePicker select$date(String holder) {
        // Creates the picker without a tag; each public variant below sets DATE, TIME or
        // DATE_TIME.
        return extra(new DatePicker(holder));
    }

    public TextDatePicker text$select$date(String desc, String holder) {
        return new TextDatePicker(text(desc), select$date(holder).tag(DatePicker.Tag.DATE));
    }

    public TextDatePicker text$select$time(String desc, String holder) {
        return new TextDatePicker(text(desc), select$date(holder).tag(DatePicker.Tag.TIME));
    }

    public TextDatePicker text$select$date$time(String desc, String holder) {
        return new TextDatePicker(text(desc), select$date(holder).tag(DatePicker.Tag.DATE_TIME));
    }

    public TextDatePicker markdown$select$date(String desc, String holder) {
        return new TextDatePicker(markdown(desc), select$date(holder).tag(DatePicker.Tag.DATE));
    }

    public TextDatePicker markdown$select$time(String desc, String holder) {
        return new TextDatePicker(markdown(desc), select$date(holder).tag(DatePicker.Tag.TIME));
    }

    public TextDatePicker markdown$select$date$time(String desc, String holder) {
        return new TextDatePicker(markdown(desc), select$date(holder).tag(DatePicker.Tag.DATE_TIME));
    }

    // ------------------------------
    // Overflow
    // ------------------------------

    private Overflow overflow() {
        return extra(new Overflow());
    }

    public TextOverflow text$overflow(String desc) {
        // Takes only a description, because the overflow is created with no arguments.
        return new TextOverflow(text(desc), overflow());
    }

    public TextOverflow markdown$overflow(String desc) {
        return new TextOverflow(markdown(desc), overflow());
    }

    // ------------------------------
    // Field Text
    // ------------------------------

    public FieldText field$text(String desc) {
        // Unlike text and extra, fields accumulate: each call appends a new FieldText with its own
        // Text, in call order.
        this.fields = VarOp.safe(this.fields, LinkedList::new);
        FieldText ft = new FieldText();
        ft.text = new Text(desc);
        this.fields.add(ft);
        return ft;
    }

    public FieldText field$markdown(String desc) {
        this.fields = VarOp.safe(this.fields, LinkedList::new);
        FieldText ft = new FieldText();
        // Same as field$text, except the Text is built with the MARKDOWN type.
        ft.text = new Text(Text.Type.MARKDOWN, desc);
        this.fields.add(ft);
        return ft;
    }
}
