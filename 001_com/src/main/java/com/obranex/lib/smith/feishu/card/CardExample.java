/*
 * Fills one wrapped Card with demonstration content, one public method per card feature: header
 * and config, text and markdown blocks, buttons, images, colors, select menus, pickers, column
 * sets, inputs, forms, a collapsible panel and a line chart. Every method writes straight into the
 * single card held in c, and none reads back what another wrote. Most methods share one shape: set
 * the header, then add blocks through the card's builder calls, using VarOp.apply to configure
 * each newly created element inside a lambda. The private constants supply the link, image key,
 * markdown samples and bind data that many examples reuse.
 */
package com.obranex.lib.smith.feishu.card;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.feishu.card.action.Input;
import com.obranex.lib.smith.feishu.card.container.column.e.BackgroundStyle;
import com.obranex.lib.smith.feishu.card.container.column.e.FlexMode;
import com.obranex.lib.smith.feishu.card.container.column.e.HorizontalSpacing;
import com.obranex.lib.smith.feishu.card.e.RichColor;
import com.obranex.lib.smith.feishu.card.element.ColumnSet;
import com.obranex.lib.smith.feishu.card.item.Text;
import com.obranex.lib.smith.utils.VarOp;

/**
 * The type parameter lets card() hand back the caller's own Card subtype without a cast.
 */
public class CardExample<C extends Card> {
    /**
     * The only instance state; each example mutates this card instead of building a new one, so
     * the filled result is read through card().
     */
    private final C c;

    /**
     * Shortcut for the common case of a plain Card, typed as CardExample<Card>.
     */
    public static CardExample<Card> create() {
        return new CardExample<>(new Card());
    }

    /**
     * Takes an already constructed card, so a Card subtype can be filled with these examples.
     */
    public CardExample(C c) {
        this.c = c;
    }

    public C card() {
        return c;
    }

    // 固定的、没有加转发按钮的
    public void exampleUniqueCard() {
        // Config type is the only difference from exampleForwardCard, which sets FORWARD and also
        // passes a header color.
        c.config.set(Config.Type.UNIQUE);
        c.header.set("卡片配置");
        c.div().text("这张卡片无法转发");
    }

    // 可以转发的
    public void exampleForwardCard() {
        c.config.set(Config.Type.FORWARD);
        c.header.set("卡片配置", Header.Color.BLUE);
        c.div().text("这张卡片可以转发");
    }

    private static final String testHref = "https://open.feishu.cn/tool/cardbuilder";
    private static final String testImgKey = "img_v2_041b28e3-5680-48c2-9af2-497ace79333g";
    /**
     * Builds a markdown link, with the label in square brackets and the shared link in
     * parentheses, used as a button label below.
     */
    private static final String testLinkName = String.format("[飞书卡片](%s)", testHref);
    /**
     * Covers both bold forms (** and __), both italic forms (* and _) plus a symbol, so one string
     * exercises every emphasis syntax in text and markdown rows.
     */
    private static final String testMarkdownText = "普通 **加粗** *斜体* __加粗__ _斜体_ ⚠";
    /**
     * Smaller subset used for the field cells, where the full sample would be long.
     */
    private static final String testSimpleMdText = "普通 **加粗** *斜体*";
    /**
     * Double-brace initialisation creates an anonymous JSONObject subclass holding two pairs; this
     * one shared instance is passed to every bind(...) call in the class.
     */
    private static final JSONObject testBindData = new JSONObject(){{
        put("k1", "v1");
        put("k2", "v2");
    }};

    // 文本
    public void exampleDivText() {
        c.header.set("文本");
        // The one-argument color overload is called after the title was set, so the title and the
        // color come from two separate calls.
        c.header.set(Header.Color.RED_BLUE);
        c.div().markdown("**文本**");
        // The same sample goes through text here and markdown on the next line, so the two rows
        // show how each renders the emphasis marks.
        c.div().text("普通文本测试 " + testMarkdownText);
        c.div().markdown("markdown测试 " + testMarkdownText);

        // 分割线
        c.line();
        c.div().text("上面是个分割线");
        c.line();

        // 备注
        c.div().markdown("**备注**");
        // VarOp.apply hands the new note to the lambda, so an image, a text item and a markdown
        // item can be added to it without a local variable.
        VarOp.apply(c.note(), note -> {
            note.img(testImgKey).alt("我是图片提示");
            note.text(testMarkdownText);
            note.markdown(testMarkdownText);
        });

        // 列
        c.line();
        c.div().markdown("**区域文本(双列)**");
        VarOp.apply(c.div(), div -> {
            // Five fields alternate between text and markdown forms of the same string, to compare
            // their rendering cell by cell.
            div.field$text(testSimpleMdText);
            div.field$markdown(testSimpleMdText);
            div.field$markdown(testSimpleMdText);
            div.field$text(testSimpleMdText);
            div.field$markdown(testSimpleMdText);
        });
    }

    // 文本 + 按钮 / 按钮组
    public void exampleDivTextWithButton() {
        c.header.set("文本 + 按钮 / 按钮组", Header.Color.BLUE);
        c.div().markdown("**文本 + 按钮**");
        // The first argument is the row text and the second the button label; the trailing
        // .text.set applies to the button's label and switches it to plain text, so the markdown
        // link shows unrendered.
        c.div().text$button("[primary] 普通文本 + 超链接 测试效果", testLinkName)
                .button.primary().href(testHref)
                .text.set(Text.Type.TEXT);
        // This row has no href on the button, so the only link is inside the markdown label; the
        // next row sets both the markdown label and href for comparison.
        c.div().text$button("[danger] (bad case) markdown + 超链接 测试效果\n设置 markdown 链接, 点击按钮边缘将提示出错", testLinkName)
                .button.danger()
                .text.set(Text.Type.MARKDOWN);
        c.div().text$button("[danger] markdown + 超链接 测试效果\n设置按钮链接, 任意点击都可正常", "**飞书卡片**")
                .button.danger().href(testHref)
                .text.set(Text.Type.MARKDOWN);
        // bind attaches the shared data instead of an href, so the button carries no link.
        c.div().markdown$button("[default] 绑定数据(由于要回调处理, 所以无法测试)\n" + testMarkdownText, testMarkdownText)
                .button.bind(testBindData).text.set(Text.Type.MARKDOWN);
        c.div().markdown$button("[primary] markdown 效果\n" + testMarkdownText, testMarkdownText)
                .button.primary().href(testHref).text.set(Text.Type.MARKDOWN);
        c.div().markdown$button("[danger] markdown 效果\n" + testMarkdownText, testMarkdownText)
                .button.danger().href(testHref).text.set(Text.Type.MARKDOWN);

        // 按钮组
        c.line();
        c.div().markdown("**按钮组**");
        c.div().text("markdown 按钮");
        // One action block holds all seven buttons, mixing long markdown labels with one-character
        // ones.
        VarOp.apply(c.action(), action -> {
            action.button(testMarkdownText).primary().href(testHref).text.set(Text.Type.MARKDOWN);
            action.button(testMarkdownText).danger().href(testHref).text.set(Text.Type.MARKDOWN);
            action.button(testMarkdownText).href(testHref).text.set(Text.Type.MARKDOWN);
            action.button("1").href(testHref).text.set(Text.Type.MARKDOWN);
            action.button("2").href(testHref).text.set(Text.Type.MARKDOWN);
            action.button("3").href(testHref).text.set(Text.Type.MARKDOWN);
            action.button("4").href(testHref).text.set(Text.Type.MARKDOWN);
        });

        // 测试emoji
        c.div().text("普通文本 + emoji 按钮");
        // Same layout as the group above but with plain-text emoji labels, to compare how the two
        // text types render in buttons.
        VarOp.apply(c.action(), action -> {
            action.button("⚠ 🎮 📡").primary().href(testHref).text.set(Text.Type.TEXT);
            action.button("⚠ 🎮 📡").danger().href(testHref).text.set(Text.Type.TEXT);
            action.button("⚠ 🎮 📡").href(testHref).text.set(Text.Type.TEXT);
            action.button("⚠ 🎮 📡").href(testHref).text.set(Text.Type.TEXT);
            action.button("1").href(testHref).text.set(Text.Type.TEXT);
            action.button("2").href(testHref).text.set(Text.Type.TEXT);
            action.button("3").href(testHref).text.set(Text.Type.TEXT);
            action.button("4").href(testHref).text.set(Text.Type.TEXT);
        });
    }

    // 文本 + 图片 / 独立图片
    public void exampleDivTextWithImg() {
        c.header.set("文本 + 图片 / 独立图片", Header.Color.GREEN);
        c.div().markdown("**文本 + 图片**");
        c.div().text$img("鼠标掠过图片无提示", testImgKey);
        // Only this image sets alt; the row above has none, which is why its text says there is no
        // hover hint.
        c.div().markdown$img("鼠标掠过图片有提示\n" + testMarkdownText, testImgKey)
                .img.alt("我是图片提示");

        // 独立图片
        c.line();
        c.div().markdown("**独立图片**");
        // A standalone image block, not attached to a text row.
        c.img(testImgKey).alt("这是个单独图片测试");
    }

    // 文本颜色
    public void exampleTextColor() {
        c.header.set("markdown 文本颜色");
        StringBuilder builder = new StringBuilder();
        // Emits one font tag per RichColor constant, using its name both as the color attribute
        // and as the visible label; a constant whose name is X yields <font color="X">X</font>
        // followed by a newline.
        for (RichColor color : RichColor.values()) {
            builder.append("<font color=\"").append(color.name)
                    .append("\">").append(color.name).append("</font>\n");
        }
        c.div().markdown(builder.toString());
    }
    public void exampleConfirm() {
        c.header.set("二次确认", Header.Color.ORANGE);
        VarOp.apply(c.action(), action -> {
            String confirmTitle = "确认测试";
            String confirmText = "二次确认内容";
            // Every interactive element below receives the same confirm title and text; confirm
            // returns the element, so bind and other calls can chain after it.
            action.button("btn").href(testHref).confirm(confirmTitle, confirmText);
            VarOp.apply(action.selectMenu("menu").confirm(confirmTitle, confirmText), selectMenu -> {
                // option(name) and option(name, key) show both overloads of the option builder.
                selectMenu.option("name1");
                selectMenu.option("name2", "key2");
                selectMenu.bind(testBindData);
            });
            VarOp.apply(action.selectPerson("person").confirm(confirmTitle, confirmText), selectMenu -> {
                selectMenu.person("ou_example_user_1");
                selectMenu.person("ou_example_user_2");
                selectMenu.bind(testBindData);
            });
            VarOp.apply(action.overflow().confirm(confirmTitle, confirmText), overflow -> {
                overflow.option("name1");
                overflow.option("name2", "key2");
                overflow.bind(testBindData);
            });
            // The three pickers chain confirm then bind on one line each, since nothing else is
            // configured on them.
            action.datePicker("date").confirm(confirmTitle, confirmText).bind(testBindData);
            action.dateTimePicker("date-time").confirm(confirmTitle, confirmText).bind(testBindData);
            action.timePicker("time").confirm(confirmTitle, confirmText).bind(testBindData);
        });
    }
    // 文本 + 选择器 / 下拉按钮 / 混合组
    public void exampleDivTextWithSelect() {
        c.header.set("文本 + 选择器 / 日期时间 / 混合组", Header.Color.ORANGE);
        c.div().markdown("**文本 + 选择器**");
        // The menu-row builders return an object whose selectMenu field is the menu itself, which
        // VarOp.apply passes to the lambda.
        VarOp.apply(c.div().text$select$menu("无默认选项", "holder").selectMenu, selectMenu -> {
            selectMenu.option("name1");
            selectMenu.option("name2", "key2");
        });
        VarOp.apply(c.div().markdown$select$menu("默认选项", "holder").selectMenu, selectMenu -> {
            // setToInit marks this option as the initial choice; the row above calls it on no
            // option, matching its "no default" text.
            selectMenu.option("name1").setToInit();
            selectMenu.option("name2", "key2");
        });
        VarOp.apply(c.div().markdown$select$menu("绑定数据(但由于需要回调处理, 所以无法测试)", "holder").selectMenu, selectMenu -> {
            selectMenu.option("name1").setToInit();
            selectMenu.option("name2", "key2");
            selectMenu.bind(testBindData);
        });
        VarOp.apply(c.div().markdown$select$person("选择人", "holder").selectMenu, selectMenu -> {
            selectMenu.person("ou_example_user_1");
            selectMenu.person("ou_example_user_2");
            selectMenu.bind(testBindData);
        });
        VarOp.apply(c.div().markdown$select$person("选择人-默认", "holder").selectMenu, selectMenu -> {
            // Same as the row above except that the first person is marked as the initial choice.
            selectMenu.person("ou_example_user_1").setToInit();
            selectMenu.person("ou_example_user_2");
            selectMenu.bind(testBindData);
        });

        // 日期/时间
        c.line();
        c.div().markdown("**日期/时间 选择**");
        // Date picker with bind data and no initial value.
        c.div().text$select$date("日期-无默认", "选日期").datePicker.bind(testBindData);
        // The time and date-time rows are also reached through the datePicker field, and both
        // start at System.currentTimeMillis(), the current time in epoch milliseconds.
        c.div().text$select$time("时间-默认", "选日期").datePicker.init(System.currentTimeMillis());
        c.div().text$select$date$time("日期+时间-默认", "选日期").datePicker.init(System.currentTimeMillis());

        // 下拉
        c.line();
        c.div().markdown("**下拉按钮**");
        // The overflow menu uses the same option overloads and bind call as the select menus
        // above.
        VarOp.apply(c.div().text$overflow("下拉按钮").overflow, overflow -> {
            overflow.option("name1");
            overflow.option("name2", "key2");
            overflow.bind(testBindData);
        });

        // 混合组
        c.line();
        c.div().markdown("**混合组**");
        // A single action block mixing a select menu, a person picker, three buttons and an
        // overflow menu.
        VarOp.apply(c.action(), action -> {
            VarOp.apply(action.selectMenu("holder"), selectMenu -> {
                selectMenu.option("name1");
                selectMenu.option("name2", "key2");
            });
            VarOp.apply(action.selectPerson("person test"), selectMenu -> {
                selectMenu.person("ou_example_user_1");
                selectMenu.person("ou_example_user_2");
                selectMenu.bind(testBindData);
            });
            action.button("test").href(testHref).text.set(Text.Type.TEXT);
            action.button("mix").href(testHref).text.set(Text.Type.TEXT);
            action.button("button").href(testHref).text.set(Text.Type.TEXT);
            VarOp.apply(action.overflow(), overflow -> {
                overflow.option("name1");
                overflow.option("name2", "key2");
                overflow.bind(testBindData);
            });
        });
    }
    // 多列
    public void exampleColumns() {
        c.header.set("多列", Header.Color.PURPLE);
        c.div().markdown("**多列**");
        // The method reference lets the same column layout be reused inside the collapsible panel
        // below.
        VarOp.apply(c.columnSet(), this::columnSet);
    }
    private void columnSet(ColumnSet columnSet) {
        // Styling is set by direct field assignment on the column set rather than through builder
        // calls.
        columnSet.backgroundStyle = BackgroundStyle.GREY;
        columnSet.flexMode = FlexMode.FLOW;
        columnSet.horizontalSpacing = HorizontalSpacing.SMALL;
        // The three columns get weights 4, 5 and 2; the middle column, holding the longest
        // strings, has the largest weight.
        VarOp.apply(columnSet.weighted(4), column -> {
            column.div().text("📥 14:23 王小明 🛠");
            column.div().text("📥 13:02 王小明 🛠");
            column.div().text("📥 13:01 赵大伟 🛠");
            column.div().text("📥 11:30 王小明 🎮 📡");
            column.div().text("📥 10:48 王小明 🎮 📡");
        });
        VarOp.apply(columnSet.weighted(5), column -> {
            column.div().text("v255.255.255.255.20230119113252");
            column.div().text("v255.255.255.255.20230119113252");
            column.div().text("v255.255.255.255.20230119113252");
        });
        VarOp.apply(columnSet.weighted(2), column -> {
            column.div().text("📥 🎮 📡");
            column.div().text("📥 🎮 📡");
            column.div().text("📥 🎮 📡");
            // The last column ends with a divider after its three rows.
            column.line();
        });
    }

    public void exampleInput() {
        c.header.set("文本输入-独立", Header.Color.BLUE);
        VarOp.apply(c.action(), action -> {
            Input input = VarOp.apply(action.input("input2"), input1 -> {
                // The input's fields are assigned directly; labelPosition is a raw string, not an
                // enum.
                input1.disabled = false;
                input1.placeholder = new Text(Text.Type.TEXT).set("这是 action 下的");
                input1.defaultValue = "";
                input1.label = new Text(Text.Type.TEXT).set("label");
                input1.labelPosition = "left";
                // JSON.parseObject turns the literal into a JSONObject with a single key.
                input1.value = JSON.parseObject("{\"kkk\":\"vvv\"}");
            });
        });
    }

    public void exampleChecker() {
        c.header.set("勾选器");
        VarOp.apply(c.checker(), checker -> {
            // The checker gets a name plus its visible text.
            checker.name = "checker";
            checker.text("勾选器");
        });
    }

    public void exampleFormInput() {
        c.header.set("文本输入-表单提交", Header.Color.BLUE);
        VarOp.apply(c.form(), form -> {
            // The form's name is set before its input and submit button are added.
            form.name = "form_1";
            VarOp.apply(form.input("input2"), input -> {
                input.required = true;
                input.placeholder = new Text(Text.Type.TEXT).set("ph");
                input.defaultValue = "111";
                input.label = new Text(Text.Type.TEXT).set("label");
                input.labelPosition = "left";
                input.value = JSON.parseObject("{\"k\":\"v\"}");
            });
            // The submit button is styled primary and given a hover tip and a confirm dialog.
            VarOp.apply(form.submit("提交", "submit"), button -> {
                button.primary();
                button.hoverTips("提交-提交-提交");
                button.confirm("二次确认", "message");
            });
        });
    }

    public void exampleForm() {
        c.header.set("表单提交", Header.Color.RED_BLUE);
        VarOp.apply(c.form(), form -> {
            form.name = "form_233";
            VarOp.apply(form.input("input233"), input -> {
                input.required = true;
                input.placeholder = new Text(Text.Type.TEXT).set("这是 form 下的");
                input.defaultValue = "";
                input.label = new Text(Text.Type.TEXT).set("label");
                input.labelPosition = "left";
                input.value = JSON.parseObject("{\"k\":\"v\"}");
            });
            // Each shortcut adder below takes three arguments, and every picker and selector
            // passes true as the last one.
            form.checker("checker", "checker");
            form.datePicker("date", "date-picker", true);
            form.timePicker("time", "time-picker", true);
            form.dateTimePicker("date-time", "date-time-picker", true);
            form.selectMenu("select", "select-menu", true);
            form.selectPerson("person", "select-person", true);
            VarOp.apply(form.submit("提交", "submit"), button -> {
                button.primary();
                button.hoverTips("提交-提交-提交");
                button.confirm("二次确认", "message");
            });
        });
    }

    public void collapsibleExample() {
        c.header.set("折叠", Header.Color.BLUE);
        VarOp.apply(c.collapsible(), collapsible -> {
            VarOp.apply(collapsible.header("折叠面板标题", RichColor.BLUE2_300), header -> {
                // icon returns an object whose size field is set to a width and height string.
                header.icon("multiple_outlined").size = "20px 20px";
            });
            collapsible.div().markdown("1\n2\n3");
            // Reuses the columnSet helper, so the panel body shows the same three columns as
            // exampleColumns.
            VarOp.apply(collapsible.columnSet(), this::columnSet);
        });
    }

    public void chartLineExample() {
        c.header.set("折线图", Header.Color.BLUE);
        VarOp.apply(c.chart(), chart -> {
            VarOp.apply(chart.line(), line -> {
                // The chart title text and the x and y field names are set as plain string fields.
                line.title.text = "测试";
                line.xField = "x";
                line.yField = "y";

                // Adds three pairs, (1,1), (2,2) and (3,3), to the line's data.
                line.data.add(1, 1);
                line.data.add(2, 2);
                line.data.add(3, 3);
            });
        });
    }

}
