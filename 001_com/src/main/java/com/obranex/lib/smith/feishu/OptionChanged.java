/*
 * Card action callback parsed by onOptionReceive: openChatId and openMessageId locate the card,
 * token goes into the card update, and action holds the user's choice and form values.
 */
package com.obranex.lib.smith.feishu;

import java.util.Map;

public class OptionChanged {
    public String openId;
    public String openChatId;
    public String openMessageId;
    public String tenantKey;
    public String userId;
    public String token;
    public static class Action {
        public String tag;
        public String option;
        public Map<String, Object> value;
        public Map<String, Object> formValue;
        public String name;
    }
    public Action action;
}
