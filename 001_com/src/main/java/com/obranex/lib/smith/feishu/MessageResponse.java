/*
 * Reply to a send, reply or card update, with data describing the created message; pushMessage
 * builds one with code -1 and only msg set when no response body can be read.
 */
package com.obranex.lib.smith.feishu;

public class MessageResponse {
    public int code;
    public String msg;
    public Data data;
    public static class Data {
        public static class Sender {
            public String id;
            public String idType;
            public String senderType;
            public String tenantKey;
        }
        public static class Body {
            public String content;
        }
        public String messageId;
        public String msgType;
        public String createTime;
        public String updateTime;
        public boolean deleted;
        public boolean updated;
        public String chatId;
        public Body body;
    }
}
