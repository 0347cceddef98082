/*
 * Drives FeiShuApp over HTTPS against a local Feishu open API server. It covers the token, text
 * and card messages, replies, card callbacks and updates, resource downloads, login and user
 * lookup. One app and one server are shared by all tests, and the ids one call returns feed the
 * next: the first text's chat id is reused for the card, and its message id for the reply and
 * downloads. The last test checks that failures come back as codes, false or null, with one case
 * that throws.
 */
package com.obranex.lib.smith.feishu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.feishu.card.Card;
import com.obranex.lib.smith.feishu.card.Header;
import com.obranex.lib.smith.feishu.card.element.chart.ChartLine;
import com.obranex.lib.smith.feishu.user.User;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.feishu.FeishuOpenApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * FeiShuApp against the Feishu open API stand-in on https://open.feishu.cn (mapped to
 * 127.0.0.1 by the hosts file and trust store the pom gives this test's JVM).
 */
class FeiShuAppTest {
    static FeishuOpenApi api;
    static FeiShuApp app;

    @BeforeAll
    static void start() throws Exception {
        // Port 443, because the app calls the fixed open.feishu.cn HTTPS address; the server must
        // be bound there before the app is used.
        api = new FeishuOpenApi(443);
        app = new FeiShuApp.Builder()
                .set(FeiShuAppData.Type.APP_ID, "cli_test")
                .set(FeiShuAppData.Type.APP_SECRET, "secret")
                .build();
    }

    @AfterAll
    static void stop() {
        api.close();
    }

    @Test
    void tokenSendReplyUpdateDownloadLoginAndUserLookup(@org.junit.jupiter.api.io.TempDir Path tmp) throws Exception {
        // The app gets a token with its id and secret, and the authorization value must start with
        // Bearer t-.
        assertTrue(app.getAuthorization().startsWith("Bearer t-"));

        MessageResponse text = app.sendText("hello", FeiShuApp.ReceiveIdType.OPEN_ID, "ou_1");
        assertEquals(0, text.code);
        String chatId = text.data.chatId;
        // The stored content is the JSON-encoded text, not the bare string.
        assertEquals("{\"text\":\"hello\"}", text.data.body.content);

        Card.BindApp card = new Card.BindApp(app);
        card.header.set("Build", Header.Color.BLUE);
        card.div().text("started");
        MessageResponse sent = card.send(FeiShuApp.ReceiveIdType.CHAT_ID, chatId);
        assertEquals(0, sent.code);
        assertEquals("interactive", sent.data.msgType);
        assertEquals(chatId, sent.data.chatId);

        // onState binds a chat and a message. replyText sends a reply whose parent_id, checked in
        // the server's stored messages, is that message.
        MessageResponse reply = app.onState(chatId, text.data.messageId).replyText("re");
        assertEquals(0, reply.code);
        assertEquals(text.data.messageId, api.messages.get(reply.data.messageId).getString("parent_id"));

        // click builds the callback body for a button press on the sent card, carrying the value
        // k: v.
        String callback = api.click(sent.data.messageId, "ou_1", new JSONObject(Map.of("k", "v")));
        FeiShuApp.ReceiveOptionState option = app.onOptionReceive(callback);
        assertEquals("v", option.option.action.value.get("k"));
        // BindOption keeps the message the callback came from, so update rewrites that same card;
        // afterwards the stored content has header template green.
        Card.BindOption updated = new Card.BindOption(option);
        updated.header.set("Build", Header.Color.GREEN);
        updated.div().text("passed");
        assertEquals(0, updated.update().code);
        JSONObject stored = JSON.parseObject(api.messages.get(sent.data.messageId).getJSONObject("body").getString("content"));
        assertEquals("green", stored.getJSONObject("header").getString("template"));

        api.addResource(text.data.messageId, "file_1", "file", "file bytes".getBytes(StandardCharsets.UTF_8));
        api.addResource(text.data.messageId, "img_1", "image", new byte[] {1, 2, 3});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // getFile streams the file resource into out and returns true. getImage writes the image
        // resource to a file.
        assertTrue(app.getFile(text.data.messageId, "file_1", out));
        assertEquals("file bytes", out.toString(StandardCharsets.UTF_8));
        File img = tmp.resolve("img.png").toFile();
        assertTrue(app.getImage(text.data.messageId, "img_1", img));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(img.toPath()));

        // loginCode issues a code for ou_2. login exchanges it and returns the raw JSON, which
        // includes open_id.
        JSONObject login = app.login(api.loginCode("ou_2"));
        assertEquals(0, login.getIntValue("code"));
        assertEquals("ou_2", login.getJSONObject("data").getString("open_id"));

        // The user must exist on the server first; an unknown id gives null, as the last test
        // shows.
        api.addUser("ou_2", "Wang", "wang@example.com");
        User user = app.user("ou_2");
        assertEquals("Wang", user.name);
        assertEquals("ou_2", user.openId);
    }

    @Test
    void updatedCardKeepsTheChartFieldNames() {
        MessageResponse sent = new Card.BindApp(app).send(FeiShuApp.ReceiveIdType.CHAT_ID, "oc_chart");
        Card.BindOption card = new Card.BindOption(app.onOptionReceive(api.click(sent.data.messageId, "ou_1", new JSONObject())));
        ChartLine line = card.chart().line();
        line.xField = "day";
        line.yField = "runs";
        line.data.add("mon", 3);
        assertEquals(0, card.update().code);
        String content = api.messages.get(sent.data.messageId).getJSONObject("body").getString("content");
        // The updated card keeps camel-case chart field names such as xField, unlike Card's
        // JsonStd output in CardTest, which snake-cases them.
        assertTrue(content.contains("\"xField\":\"day\""), content);
    }

    @Test
    void receivedFileMessageIsDownloadedAndRepliedTo() {
        MessageResponse sent = app.sendText("send me a file", FeiShuApp.ReceiveIdType.CHAT_ID, "oc_files");
        api.addResource(sent.data.messageId, "file_9", "file", new byte[] {9});
        JSONObject message = new JSONObject();
        message.put("chat_id", "oc_files");
        message.put("message_id", sent.data.messageId);
        message.put("message_type", "file");
        message.put("content", "{\"file_key\":\"file_9\"}");
        // A schema 2.0 event of type im.message.receive_v1 wraps the message. Its content is
        // itself a JSON string that holds file_key.
        String event = "{\"schema\":\"2.0\",\"header\":{\"event_type\":\"im.message.receive_v1\"},\"event\":{\"message\":"
                + message.toJSONString() + "}}";
        FeiShuApp.ReceiveMessageState state = app.onMessageReceive(event);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The state keeps the message id and file key from the event, so getFile needs only the
        // output stream.
        assertTrue(state.getFile(out));
        assertArrayEquals(new byte[] {9}, out.toByteArray());
        MessageResponse reply = state.replyText("got it");
        assertEquals(sent.data.messageId, api.messages.get(reply.data.messageId).getString("parent_id"));
    }

    @Test
    void failuresComeBackAsCodesOrNulls() {
        // An empty receiver id makes the HTTP call fail. The failure comes back as code -1 with
        // the status 400 in msg, not as an exception.
        MessageResponse noReceiver = app.sendText("x", FeiShuApp.ReceiveIdType.OPEN_ID, "");
        assertEquals(-1, noReceiver.code);
        assertTrue(noReceiver.msg.contains("400"));
        // An unknown message type throws a RuntimeException rather than coming back as a code.
        assertThrows(RuntimeException.class, () -> app.send("no_such_type", "{}", FeiShuApp.ReceiveIdType.OPEN_ID, "ou_1"));
        assertFalse(app.getFile("", "file_1", new ByteArrayOutputStream()));
        assertFalse(app.getFile("om_none", "file_1", new ByteArrayOutputStream()));
        assertNull(app.user("ou_unknown"));
        // A rejected login code comes back in the response's code field, not as an exception.
        assertEquals(10012, app.login("used-or-wrong").getIntValue("code"));
    }
}
