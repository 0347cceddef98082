package com.obranex.lib.smith.feishu.user;

/**
 * Contact API response; data stays null when the response omits it.
 */
public class UserResponse {
    /**
     * Stays 0 when not set, as int fields default to zero.
     */
    public int code;
    public String msg;
    public Data data;
    public static class Data {
        public User user;
    }
}
