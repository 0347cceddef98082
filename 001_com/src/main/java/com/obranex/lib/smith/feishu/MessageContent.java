/*
 * Runtime annotation that marks a content class with its message type, read by
 * MessageData(Object). Type links each constant to its API msg_type value in name and a Chinese
 * label in desc.
 */
package com.obranex.lib.smith.feishu;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;
import java.util.Map;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MessageContent {
    Type type();

    enum Type {
        TEXT("text", "文本"),
        RICH_TEXT("post", "富文本"),
        IMAGE("image", "图片"),
        CARD("interactive", "消息卡片"),
        SHARE_CHAT("share_chat", "分享群名片"),
        SHARE_USER("share_user", "分享个人名片"),
        AUDIO("audio", "语音"),
        MEDIA("media", "视频"),
        FILE("file", "文件"),
        STICKER("sticker", "表情包"),
        ;
        public final String name, desc;

        /**
         * Looks up a constant by wire name, e.g. "interactive" gives CARD; an unknown name gives
         * null. The nested holder fills the map from values() the first time it is used.
         */
        public static Type get(String type) {
            return Values.nameMap.get(type);
        }

        private static class Values {
            private static final Map<String, Type> nameMap = new HashMap<>();
            static {
                for (Type type : values()) {
                    nameMap.put(type.name, type);
                }
            }
        }

        Type(String name, String desc) {
            this.name = name;
            this.desc = desc;
        }
    }
}
