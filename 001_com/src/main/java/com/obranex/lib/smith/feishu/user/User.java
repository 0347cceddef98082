package com.obranex.lib.smith.feishu.user;

/**
 * A contact as returned by the contact API (data.user).
 */
public class User {
    /**
     * Any field absent from the response stays null.
     */
    public String openId;
    public String unionId;
    public String userId;
    public String name;
    public String enName;
    public String email;
    public String mobile;
}
