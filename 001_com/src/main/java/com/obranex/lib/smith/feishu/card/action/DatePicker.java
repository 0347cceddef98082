/*
 * Describes a date, time or date-time picker: tag picks the kind, and init writes only the initial
 * field that matches the current tag.
 */
package com.obranex.lib.smith.feishu.card.action;

import com.obranex.lib.smith.feishu.card.Card;
import com.obranex.lib.smith.feishu.card.base.PlaceholderActionBase;
import com.obranex.lib.smith.utils.TimeFmt;

public class DatePicker extends PlaceholderActionBase<DatePicker> implements Card.IExtra, Card.IAction, Card.IFormElement {
    public enum Tag {
        DATE("date_picker"),
        TIME("picker_time"),
        DATE_TIME("picker_datetime"),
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
     * Defaults to DATE; set it with tag() before init, since init reads it to choose the field and
     * a later tag change does not move a value already written.
     */
    public Tag tag = Tag.DATE;

    public String initialDate;

    public String initialTime;

    public String initialDatetime;

    public Boolean required;

    public String name;


    public DatePicker tag(Tag tag) {
        this.tag = tag;
        return this;
    }

    /**
     * The argument goes to holder() from PlaceholderActionBase.
     */
    public DatePicker(String holder) {
        this.holder(holder);
    }

    /**
     * Only one of the three initial fields is written per call; the other two keep whatever they
     * held.
     */
    public DatePicker init(long micro) {
        switch (this.tag) {
            case DATE:
                this.initialDate = TimeFmt.DATE.fmt(micro);
                break;
            case TIME:
                this.initialTime = TimeFmt.HOUR_MINUTE.fmt(micro);
                break;
            case DATE_TIME:
                // The value is the date text followed by a space and the hour-minute text.
                this.initialDatetime = String.format("%s %s",
                        TimeFmt.DATE.fmt(micro),
                        TimeFmt.HOUR_MINUTE.fmt(micro));
                break;
        }
        return this;
    }

    /**
     * The text is stored as given, without parsing or checking it against the tag's format.
     */
    public DatePicker init(String init) {
        // example: 2022-04-01
        switch (this.tag) {
            case DATE:
                this.initialDate = init;
                break;
            case TIME:
                this.initialTime = init;
                break;
            case DATE_TIME:
                this.initialDatetime = init;
                break;
        }
        return this;
    }

    @Override
    public DatePicker self() {
        return this;
    }
}
