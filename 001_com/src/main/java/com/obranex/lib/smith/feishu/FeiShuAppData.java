package com.obranex.lib.smith.feishu;

import java.util.Map;

/**
 * App credentials a FeiShuApp is built from; app is sent, in snake case, to get the tenant token.
 */
public class FeiShuAppData {
    public enum Type {
        APP_ID,
        APP_SECRET,
    }

    public static class AppInfo {
        public String appId;
        public String appSecret;
    }

    protected final AppInfo app = new AppInfo();

    /**
     * The map must not be null; a missing key leaves that credential null, and nothing is checked
     * here.
     */
    protected FeiShuAppData(Map<Type, String> map) {
        this.app.appId = map.get(Type.APP_ID);
        this.app.appSecret = map.get(Type.APP_SECRET);
    }
}
