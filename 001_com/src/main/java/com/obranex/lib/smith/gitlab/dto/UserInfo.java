package com.obranex.lib.smith.gitlab.dto;

/*
    {
        "id": 1,
        "username": "john_smith",
        "name": "John Smith",
        "state": "active",
        "avatar_url": "http://localhost:3000/uploads/user/avatar/1/cd8.jpeg",
        "web_url": "http://localhost:3000/john_smith"
    }
 */
public class UserInfo {
    public int id;
    public String username;
    public String name;
    public String state;
    public String webUrl;
    public String avatarUrl;
}
