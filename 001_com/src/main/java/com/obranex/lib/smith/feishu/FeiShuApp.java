/*
 * Talks to the Feishu open platform over HTTPS: it gets a tenant access token, sends, replies to
 * and updates messages, downloads message files and images, validates a login code and looks up a
 * user. Each call is a small request class whose annotated fields and methods supply the method,
 * path, query parameters, headers and body, and whose @ResponseHandle method turns the parsed
 * reply into the result. Request bases read their Authorization header from accessTokenCache,
 * which runs GetAccessToken when it needs a new value. Incoming event and card-callback JSON is
 * parsed into state objects whose send, reply and update methods fill a MessageData and all end in
 * pushMessage.
 */
package com.obranex.lib.smith.feishu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.PropertyNamingStrategy;
import com.obranex.lib.smith.easy.EasyString;
import com.obranex.lib.smith.feishu.card.Card;
import com.obranex.lib.smith.feishu.user.User;
import com.obranex.lib.smith.feishu.user.UserResponse;
import com.obranex.lib.smith.net.Request;
import com.obranex.lib.smith.net.RequestTemplate;
import com.obranex.lib.smith.net.Response;
import com.obranex.lib.smith.net.annotations.RequestBody;
import com.obranex.lib.smith.net.annotations.RequestDomain;
import com.obranex.lib.smith.net.annotations.RequestHeader;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestParam;
import com.obranex.lib.smith.net.annotations.RequestPath;
import com.obranex.lib.smith.net.annotations.RequestProtocol;
import com.obranex.lib.smith.net.annotations.ResponseHandle;
import com.obranex.lib.smith.utils.ExpiredCache;
import com.obranex.lib.smith.utils.JsonStd;
import com.obranex.lib.smith.utils.Reflector;
import com.obranex.lib.smith.utils.TypedBuilder;
import com.obranex.lib.smith.utils.VarOp;

import java.io.File;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequestProtocol(RequestProtocol.Type.HTTPS)
@RequestDomain(FeiShuApp.DOMAIN)
public class FeiShuApp extends FeiShuAppData {

    private static final Logger log = LoggerFactory.getLogger("FeiShuApp");
    public static final String DOMAIN = "open.feishu.cn";

    /**
     * Posts the app credentials to the internal tenant token endpoint. It is an inner class so
     * that body can read the enclosing instance's app field. It extends RequestTemplate.JsonBody
     * rather than ApiWithJsonBody, whose Authorization initializer reads accessTokenCache and
     * would call back into this same token fetch.
     */
    @RequestMethod(RequestMethod.Type.POST)
    @RequestPath("open-apis/auth/v3/tenant_access_token/internal")
    private class GetAccessToken extends RequestTemplate.JsonBody {

        @RequestBody
        @NamingStrategy(PropertyNamingStrategy.SnakeCase)
        public AppInfo body = app;
        /**
         * A code of 0 is success, and the token comes back already prefixed, e.g. "Bearer abc", so
         * it can be used directly as the Authorization header value. Any other code throws with
         * the code and msg, so the cache getter fails instead of storing an unusable header.
         */
        @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
        public String suc(AccessTokenResponse data) {
            if (data.code == 0) {
                log.info("token acquired");
                return String.format("Bearer %s", data.tenantAccessToken);
            }
            throw new RuntimeException(String.format("token failed: %s %s", data.code, data.msg));
        }

        /**
         * The first String result is the value suc returned.
         */
        public String getToken() {
            return execute().result(String.class).first();
        }

    }
    /**
     * expire is parsed but not read; the cache's fixed 29-minute expiry decides when a token is
     * fetched again.
     */
    public static class AccessTokenResponse {
        public String tenantAccessToken;
        public int expire;
        public int code;
        public String msg;
    }
    /**
     * Holds the Authorization value under the single key 0L; the value getter ignores its key and
     * runs a new GetAccessToken, and the default-value getter throws rather than supplying a
     * value.
     */
    private final ExpiredCache<String, Long> accessTokenCache = new ExpiredCache.Builder<String, Long>()
                .setExpiredTime(29, TimeUnit.MINUTES)
                .setTriggerTime(29, TimeUnit.MINUTES)
                .setCleanInterval(99999999, TimeUnit.DAYS)
                .setCacheValueGetter(i -> new GetAccessToken().getToken())
                .setDefaultValueGetter(i -> { throw new RuntimeException("no default value"); })
                .build();

    /**
     * The first call, or a call after the entry has expired, triggers a token request.
     */
    public String getAuthorization() {
        return accessTokenCache.get(0L);
    }

    /**
     * Collects Type-to-String entries into the inherited map and hands them to the private
     * constructor.
     */
    public static class Builder extends TypedBuilder<FeiShuAppData.Type, String, FeiShuApp> {
        public FeiShuApp build() {
            return new FeiShuApp(this.map);
        }
    }

    private FeiShuApp(Map<Type, String> map) {
        super(map);
    }

    /**
     * toString returns the API key, e.g. CHAT_ID gives "chat_id", which is the text used when the
     * value fills the receive_id_type parameter.
     */
    public enum ReceiveIdType {
        OPEN_ID("open_id"),
        USER_ID("user_id"),
        UNION_ID("union_id"),
        EMAIL("email"),
        CHAT_ID("chat_id"),
        ;

        public final String key;
        @Override public String toString() { return this.key; }

        private ReceiveIdType(String key) {
            this.key = key;
        }
    }

    /**
     * Target of JSON.parseObject in onMessageReceive; event.message.content is itself a JSON
     * string and is parsed again in getFileKey.
     */
    public static class ReceiveMessage {
        public static class Id {
            public String openId;
            public String userId;
            public String unionId;
        }
        public static class Header {
            public String eventId;
            public String eventType;
            public String tenantKey;
            public String createTime;
            public String appId;
            public String token;
        }
        public static class Event {
            public static class Sender {
                public Id senderId;
                public String senderType;
                public String tenantKey;
            }
            public static class Message {
                public static class Mention {
                    public Id id;
                    public String key;
                    public String name;
                    public String tenantKey;
                }
                public String chatId;
                public String chatType;
                public String createTime;
                public String messageId;
                public String messageType;
                public String parentId;
                public String rootId;
                public String content;
                public List<Mention> mentions;
            }
            public Sender sender;
            public Message message;
        }
        public Header header;
        public Event event;
        public String schema;
    }
    /**
     * Plain-text content: the TEXT tag lets MessageData(Object) pick the type, and the object
     * serializes to a single text key.
     */
    @NamingStrategy(PropertyNamingStrategy.SnakeCase)
    @MessageContent(type = MessageContent.Type.TEXT)
    private static class Msg {
        public Msg(String text) {
            this.text = text;
        }
        public final String text;
    }

    /**
     * Conversation context that sends to one chat: subclasses supply chatId and messageId, and it
     * is an inner class so its calls go to the enclosing app's pushMessage and download methods.
     */
    public abstract class ReceiveChatState {
        protected abstract String chatId();
        protected abstract String messageId();

        public Card.BindChat card() {
            return new Card.BindChat(this);
        }

        /**
         * messageId() names the message that owns the resource, and fk is its file or image key.
         */
        public boolean getFile(String fk, OutputStream os) { return FeiShuApp.this.getFile(messageId(), fk, os); }
        public boolean getFile(String fk, File os) { return FeiShuApp.this.getFile(messageId(), fk, os); }
        public boolean getImage(String fk, OutputStream os) { return FeiShuApp.this.getImage(messageId(), fk, os); }
        public boolean getImage(String fk, File os) { return FeiShuApp.this.getImage(messageId(), fk, os); }

        /**
         * Overwrites the receiver type and id, so every send from this context goes to chatId() by
         * CHAT_ID.
         */
        private MessageResponse send(MessageData data) {
            data.receiverType = ReceiveIdType.CHAT_ID;
            data.receiver = chatId();
            return pushMessage(data);
        }
        /**
         * Setting replyMessageId makes pushMessage post to the reply path of that message instead
         * of the plain messages path.
         */
        private MessageResponse reply(MessageData data) {
            data.replyMessageId = messageId();
            return send(data);
        }

        public MessageResponse reply(MessageContent.Type contentType, Object obj) { return reply(new MessageData(contentType, obj)); }
        public MessageResponse reply(String contentType, Object obj) { return reply(new MessageData(contentType, obj)); }
        public MessageResponse reply(Object obj) { return reply(new MessageData(obj)); }
        public MessageResponse replyText(String text) { return reply(new MessageData(new Msg(text))); }

        public MessageResponse send(MessageContent.Type contentType, Object obj) { return send(new MessageData(contentType, obj)); }
        public MessageResponse send(String contentType, Object obj) { return send(new MessageData(contentType, obj)); }
        public MessageResponse send(Object obj) { return send(new MessageData(obj)); }
        public MessageResponse sendText(String text) { return send(new MessageData(new Msg(text))); }
    }
    /**
     * Context built from stored ids alone, without an incoming event.
     */
    public class ChatState extends ReceiveChatState {
        protected String chatId, messageId;
        public ChatState(String chatId, String messageId) {
            this.chatId = chatId;
            this.messageId = messageId;
        }
        protected String chatId() { return chatId; }
        protected String messageId() { return messageId; }
    }
    public ChatState onState(String chatId, String messageId) {
        return new ChatState(chatId, messageId);
    }

    /**
     * Ids come from the parsed event, so a payload without event or event.message fails with a
     * NullPointerException on first use.
     */
    public class ReceiveMessageState extends ReceiveChatState {
        public final ReceiveMessage message;
        public ReceiveMessageState(ReceiveMessage message) {
            this.message = message;
        }
        protected String chatId() { return this.message.event.message.chatId; }
        protected String messageId() { return this.message.event.message.messageId; }
        /**
         * For "image" it returns image_key and for "file" file_key from the parsed content; other
         * types return null, and a null messageType makes the switch throw.
         */
        String getFileKey() {
            switch (message.event.message.messageType) {
                case "image":
                    return JSON.parseObject(this.message.event.message.content).getString("image_key");
                case "file":
                    return JSON.parseObject(this.message.event.message.content).getString("file_key");
            }
            return null;
        }
        /**
         * These pick the download type by the method called ("file" or "image"), not by the
         * message's own messageType.
         */
        boolean getFile(OutputStream out) {
            return getFile(getFileKey(), out);
        }
        boolean getFile(File out) {
            return getFile(getFileKey(), out);
        }
        boolean getImage(OutputStream out) {
            return getImage(getFileKey(), out);
        }
        boolean getImage(File out) {
            return getImage(getFileKey(), out);
        }
    }
    public ReceiveMessageState onMessageReceive(String message){
        return new ReceiveMessageState(JSON.parseObject(message, ReceiveMessage.class));
    }

    /**
     * Context for a card action callback, located by openChatId and openMessageId.
     */
    public class ReceiveOptionState extends ReceiveChatState {
        public final OptionChanged option;
        public ReceiveOptionState(OptionChanged option) {
            this.option = option;
        }
        protected String chatId() { return this.option.openChatId; }
        protected String messageId() { return this.option.openMessageId; }
        /**
         * Marks the data as a card update carrying the callback token, so pushMessage uses
         * UpdateCard; the receiver fields are set too, although UpdateCard's body sends only the
         * token and card.
         */
        public MessageResponse update(Card card) {
            MessageData data = new MessageData(card);
            data.updateCard = true;
            data.updateCardToken = this.option.token;
            data.receiverType = ReceiveIdType.CHAT_ID;
            data.receiver = chatId();
            return pushMessage(data);
        }
    }
    public ReceiveOptionState onOptionReceive(String message){
        return new ReceiveOptionState(JSON.parseObject(message, OptionChanged.class));
    }

    /**
     * One outbound message: the type and content are fixed, and the routing fields are set by
     * callers before pushMessage.
     */
    public static class MessageData {
        public final MessageContent.Type messageType;
        public final Object message;
        public ReceiveIdType receiverType;
        public String receiver;
        public String replyMessageId;
        public boolean updateCard;
        public String updateCardToken;

        public MessageData(MessageContent.Type messageType, Object message) {
            this.messageType = messageType;
            this.message = message;
        }
        /**
         * An unknown wire name gives a null type, which pushMessage rejects with "unknown message
         * type".
         */
        public MessageData(String messageType, Object message) {
            this(MessageContent.Type.get(messageType), message);
        }
        public MessageData(Object message) {
            this(Reflector.Annotation.findFirst(message.getClass(), MessageContent.class).type(), message);
        }
    }

    /**
     * path() builds the resource URL, e.g. messageId "m1" and fileKey "k1" give
     * open-apis/im/v1/messages/m1/resources/k1, with tp sent as the type parameter. As an ApiBase
     * it carries the Authorization header.
     */
    @RequestMethod(RequestMethod.Type.GET)
    @RequestPath("open-apis/interactive/v1/card/update")
    class Download extends ApiBase {
        private final String messageId, fileKey;
        @RequestPath
        public String path() {
            return String.format("open-apis/im/v1/messages/%s/resources/%s", this.messageId, this.fileKey);
        }
        @RequestParam("type") public final String tp;
        Download(String messageId, String fileKey) {
            this(messageId, fileKey, "file");
        }
        Download(String messageId, String fileKey, String type) {
            this.messageId = messageId;
            this.fileKey = fileKey;
            tp = type;
        }
    }

    /**
     * An empty message id or file key returns false without sending a request; otherwise the
     * result is whatever download reports.
     */
    public boolean getFile(String messageId, String fileKey, OutputStream out) {
        if (EasyString.isAnyEmpty(messageId, fileKey)) {
            return false;
        }
        return new Download(messageId, fileKey).execute().download(out);
    }

    @SneakyThrows
    public boolean getFile(String messageId, String fileKey, File out) {
        if (EasyString.isAnyEmpty(messageId, fileKey)) {
            return false;
        }
        return new Download(messageId, fileKey).execute().download(out);
    }

    public boolean getImage(String messageId, String fileKey, OutputStream out) {
        if (EasyString.isAnyEmpty(messageId, fileKey)) {
            return false;
        }
        return new Download(messageId, fileKey, "image").execute().download(out);
    }

    @SneakyThrows
    public boolean getImage(String messageId, String fileKey, File out) {
        if (EasyString.isAnyEmpty(messageId, fileKey)) {
            return false;
        }
        return new Download(messageId, fileKey, "image").execute().download(out);
    }

    /**
     * Called once for each outbound message with its serialized content, before the request is
     * sent.
     */
    public interface IOnSend {
        void on(MessageData data, String message);
    }
    /**
     * Volatile so a listener set on one thread is seen by senders on others; the default does
     * nothing, and null is allowed because pushMessage checks it.
     */
    public volatile IOnSend dataListener = (data, message)->{};

    /**
     * A String message is sent as is; any other object is serialized with JsonStd, and any
     * "x_field" or "y_field" keys in the output are turned back into "xField" and "yField". The
     * listener sees that final text before the request is made.
     */
    public MessageResponse pushMessage(MessageData data) {
        if (data.messageType == null) {
            throw new RuntimeException("unknown message type");
        }
        String msg;
        if (data.message instanceof String) {
            msg = (String) data.message;
        } else {
            msg = JsonStd.toString(data.message)
                    .replace("\"x_field\"", "\"xField\"")
                    .replace("\"y_field\"", "\"yField\"");
        }
        {
            // Reading the field once keeps the null check and the call on the same listener if
            // another thread replaces it.
            IOnSend l = dataListener;
            if (l != null) l.on(data, msg);
        }
        // This method-local ApiBase hides the outer ApiBase inside pushMessage: it is a POST JSON
        // request with the Authorization header, and its handler returns the parsed
        // MessageResponse unchanged.
        @RequestMethod(RequestMethod.Type.POST)
        class ApiBase extends ApiWithJsonBody {
            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            public MessageResponse handle(MessageResponse r) {
                return r;
            }
        }
        // The body carries receive_id, msg_type and content in snake_case. content is the
        // serialized text, so the message's JSON travels as a string inside the request JSON.
        // msgType is the wire name, e.g. "text" for TEXT.
        class SendMessage extends ApiBase {
            @RequestParam("receive_id_type")
            public final ReceiveIdType receiveIdType = data.receiverType;
            @RequestBody(naming = PropertyNamingStrategy.SnakeCase)
            public final Object body = new Object() {
                public final String receiveId = data.receiver;
                public final String content = msg;
                public final String msgType = data.messageType.name;
            };
            /**
             * With replyMessageId "m1" the path is open-apis/im/v1/messages/m1/reply; without it,
             * messages go to the chat or user given by receive_id.
             */
            @RequestPath
            public String path() {
                String path = "open-apis/im/v1/messages";
                if (data.replyMessageId != null) {
                    return String.format("%s/%s/reply", path, data.replyMessageId);
                }
                return path;
            }
        }
        // Posts the callback token and the card to the card update endpoint.
        class UpdateCard extends ApiBase {
            public UpdateCard() {}
            @RequestBody
            public final Object body = new Object() {
                public final String token = data.updateCardToken;
                // The card goes as msg parsed back, with no renaming of its keys, so it keeps the
                // xField/yField renaming too.
                public final Object card = data.message instanceof String ? data.message : JSON.parse(msg);
            };
            @RequestPath
            public String path() {
                return "open-apis/interactive/v1/card/update";
            }
        }
        // updateCard alone chooses the endpoint.
        Response result = (data.updateCard ? new UpdateCard() : new SendMessage()).execute();
        // When no MessageResponse can be read, a stand-alone one with code -1 and the raw status
        // and message is returned, so callers never get null from here.
        MessageResponse body = result.result(MessageResponse.class).first();
        if (body != null) {
            return body;
        }
        return new MessageResponse() {
            {
                code = -1;
                this.msg = String.format("raw response: %s %s", result.code, result.message);
            }
        };
    }

    Card.BindApp card() {
        return new Card.BindApp(this);
    }

    /**
     * Each overload fills the receiver fields on a fresh MessageData and leaves replyMessageId
     * null, so it posts a new message rather than a reply.
     */
    public MessageResponse send(MessageContent.Type contentType, Object obj, ReceiveIdType idType, String id) { return pushMessage(VarOp.apply(new MessageData(contentType, obj), d -> { d.receiverType = idType; d.receiver = id; })); }
    public MessageResponse send(String contentType, Object obj, ReceiveIdType idType, String id) { return pushMessage(VarOp.apply(new MessageData(contentType, obj), d -> { d.receiverType = idType; d.receiver = id; })); }
    public MessageResponse send(Object obj, ReceiveIdType idType, String id) { return pushMessage(VarOp.apply(new MessageData(obj), d -> { d.receiverType = idType; d.receiver = id; })); }
    public MessageResponse sendText(String text, ReceiveIdType idType, String id) { return pushMessage(VarOp.apply(new MessageData(new Msg(text)), d -> { d.receiverType = idType; d.receiver = id; })); }

    /**
     * Posts the login code to tokenLoginValidate and returns the raw response body as JSON without
     * checking its code.
     */
    public JSONObject login(String loginCode) {
        @RequestMethod(RequestMethod.Type.POST)
        @RequestPath("open-apis/mina/v2/tokenLoginValidate")
        class Login extends ApiWithJsonBody {

            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            public JSONObject handle(Response.Body r) {
                return r.toJson();
            }

            @RequestBody
            public final Object body = new Object() {
                public final String code = loginCode;
            };
        }
        return new Login().execute().result(JSONObject.class).first();
    }
    /**
     * GETs open-apis/contact/v3/users/{openId} and unwraps data.user from the reply; a response
     * without data throws a NullPointerException in the handler.
     */
    public User user(String openId) {
        @RequestMethod(RequestMethod.Type.GET)
        class Users extends ApiBase {
            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            public User handle(UserResponse r) {
                return r.data.user;
            }
            @RequestPath
            public String urlPath() { return String.format("open-apis/contact/v3/users/%s", openId); }
        }
        return new Users().execute().result(User.class).first();
    }

    /**
     * The header is read from the cache when each request object is created, so a new request
     * picks up a refreshed token, and a failed token fetch throws during construction.
     */
    protected abstract class ApiBase extends Request {
        @RequestHeader("Authorization")
        public final String authorization = accessTokenCache.get(0L);
    }
    /**
     * Same header for requests with a JSON body.
     */
    class ApiWithJsonBody extends RequestTemplate.JsonBody {
        @RequestHeader("Authorization")
        public final String authorization = accessTokenCache.get(0L);
    }
}
