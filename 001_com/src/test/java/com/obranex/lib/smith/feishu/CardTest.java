/*
 * Builds one card through the fluent builders for every kind of element, then reads JsonStd's
 * output back with fastjson and checks the tags, the snake-case field names and values such as
 * colour names. Elements are written in the order they are added, so each index passed to
 * getJSONObject follows the order of the builder calls. A second test covers DatePicker's
 * initial-value formats and Button's disabled flag and markdown name.
 */
package com.obranex.lib.smith.feishu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.feishu.card.Card;
import com.obranex.lib.smith.feishu.card.Header;
import com.obranex.lib.smith.feishu.card.action.Button;
import com.obranex.lib.smith.feishu.card.action.DatePicker;
import com.obranex.lib.smith.feishu.card.container.column.e.HorizontalSpacing;
import com.obranex.lib.smith.feishu.card.e.RichColor;
import com.obranex.lib.smith.feishu.card.element.Action;
import com.obranex.lib.smith.feishu.card.element.ColumnSet;
import com.obranex.lib.smith.feishu.card.element.chart.ChartLine;
import com.obranex.lib.smith.feishu.card.item.Text;
import com.obranex.lib.smith.utils.JsonStd;
import org.junit.jupiter.api.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A card built through Card and its elements gives the card JSON (snake case, wire names).
 */
class CardTest {

    @Test
    void cardWithEveryKindOfElementGivesCardJson() {
        Card c = new Card();
        c.header.set("Build #7", Header.Color.SUC);
        c.header.sub("main");
        // markdown$button puts lark_md text in the div and places the button under "extra".
        // primary, href and confirm each return the button, so they chain.
        c.div().markdown$button("**passed**", "Open").button.primary().href("https://ci.example/7")
                .confirm("Sure?", "Opens the pipeline");
        // note() is called twice, which gives two separate note elements at indexes 1 and 2.
        c.note().img("img_key_1").alt("logo");
        c.note().text("note text");
        Action action = c.action();
        // bind puts the JSON object under the button's "value", which is read back below as job 7.
        action.button("Retry").danger().bind(new JSONObject(java.util.Map.of("job", 7)));
        action.dateTimePicker("when");
        ColumnSet set = c.columnSet();
        set.horizontalSpacing = HorizontalSpacing.SMALL;
        // weighted(4) gives a column with width "weighted" and weight 4. field$markdown makes a
        // short field, so is_short is true.
        set.weighted(4).div().field$markdown("**left**");
        c.form().submit("Go", "submit").primary();
        // The chain ends in an assignment to size, so the icon's fields are set in place.
        c.collapsible().header("Details", RichColor.BLUE2_300).icon("down_outlined").size = "16px 16px";
        ChartLine line = c.chart().line();
        line.xField = "day";
        line.yField = "ms";
        // The single point comes out as an object keyed by the xField and yField names, here day 1
        // and ms 2.
        line.data.add(1, 2);

        JSONObject j = JSON.parseObject(JsonStd.toString(c));
        JSONObject title = j.getJSONObject("header").getJSONObject("title");
        assertEquals("Build #7", title.getString("content"));
        assertEquals("plain_text", title.getString("tag"));
        // Header.Color.SUC is written as the template "green".
        assertEquals("green", j.getJSONObject("header").getString("template"));
        assertEquals("main", j.getJSONObject("header").getJSONObject("subtitle").getString("content"));
        // enable_forward is true even though the test never sets it.
        assertEquals(true, j.getJSONObject("config").getBoolean("enable_forward"));

        JSONArray e = j.getJSONArray("elements");
        JSONObject div = e.getJSONObject(0);
        assertEquals("div", div.getString("tag"));
        assertEquals("lark_md", div.getJSONObject("text").getString("tag"));
        JSONObject button = div.getJSONObject("extra");
        assertEquals("button", button.getString("tag"));
        assertEquals("primary", button.getString("type"));
        assertEquals("https://ci.example/7", button.getString("url"));
        assertEquals("Sure?", button.getJSONObject("confirm").getJSONObject("title").getString("content"));

        JSONObject img = e.getJSONObject(1).getJSONArray("elements").getJSONObject(0);
        assertEquals("img", img.getString("tag"));
        assertEquals("img_key_1", img.getString("img_key"));
        assertEquals("logo", img.getJSONObject("alt").getString("content"));
        assertEquals("plain_text", e.getJSONObject(2).getJSONArray("elements").getJSONObject(0).getString("tag"));

        // Index 3 is the action element; its button and picker sit under "actions", not
        // "elements".
        JSONArray actions = e.getJSONObject(3).getJSONArray("actions");
        assertEquals("danger", actions.getJSONObject(0).getString("type"));
        assertEquals(7, actions.getJSONObject(0).getJSONObject("value").getIntValue("job"));
        assertEquals("picker_datetime", actions.getJSONObject(1).getString("tag"));

        JSONObject columns = e.getJSONObject(4);
        assertEquals("column_set", columns.getString("tag"));
        assertEquals("small", columns.getString("horizontal_spacing"));
        JSONObject column = columns.getJSONArray("columns").getJSONObject(0);
        assertEquals("weighted", column.getString("width"));
        assertEquals(4, column.getIntValue("weight"));
        JSONObject field = column.getJSONArray("elements").getJSONObject(0).getJSONArray("fields").getJSONObject(0);
        assertEquals(true, field.getBoolean("is_short"));
        assertEquals("lark_md", field.getJSONObject("text").getString("tag"));

        JSONObject submit = e.getJSONObject(5).getJSONArray("elements").getJSONObject(0);
        assertEquals("form_submit", submit.getString("action_type"));
        assertEquals("submit", submit.getString("name"));

        JSONObject panel = e.getJSONObject(6);
        assertEquals("collapsible_panel", panel.getString("tag"));
        // RichColor.BLUE2_300 is written as "indigo-300", so the wire name does not follow the
        // Java constant's name.
        assertEquals("indigo-300", panel.getJSONObject("header").getString("background_color"));
        assertEquals("standard_icon", panel.getJSONObject("header").getJSONObject("icon").getString("tag"));

        JSONObject chart = e.getJSONObject(7);
        assertEquals("chart", chart.getString("tag"));
        assertEquals("line", chart.getJSONObject("chart_spec").getString("type"));
        // xField is written as x_field here. The update path in FeiShuAppTest keeps the Java name
        // instead.
        assertEquals("day", chart.getJSONObject("chart_spec").getString("x_field"));
        JSONObject point = chart.getJSONObject("chart_spec").getJSONObject("data").getJSONArray("values").getJSONObject(0);
        assertEquals(1, point.getIntValue("day"));
        assertEquals(2, point.getIntValue("ms"));
    }

    @Test
    void dateTimePickerStartsAtDateAndMinuteAndButtonsTakeADisabledFlag() throws Exception {
        // Parsing here and formatting below both use the default time zone, so the expected
        // strings do not depend on where the test runs.
        long ms = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-05 14:07").getTime();
        // With the DATE_TIME tag, init fills initialDatetime to the minute. Without a tag, init
        // fills initialDate with the day only.
        DatePicker picker = new DatePicker("when").tag(DatePicker.Tag.DATE_TIME).init(ms);
        assertEquals("2024-03-05 14:07", picker.initialDatetime);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms)),
                new DatePicker("day").init(ms).initialDate);

        Button button = new Button("Off");
        button.disabled = true;
        button.name(Text.Type.MARKDOWN, "**Off**");
        // The button is written with an explicit SnakeCase naming strategy, and a MARKDOWN name
        // becomes a lark_md text.
        JSONObject j = JSON.parseObject(JsonStd.toString(button, com.alibaba.fastjson.PropertyNamingStrategy.SnakeCase));
        assertEquals(true, j.getBoolean("disabled"));
        assertEquals("lark_md", j.getJSONObject("text").getString("tag"));
    }
}
