/*
 * Carries one JSON message to or from the game; `data` uses `apitype`/`mgsdata` or
 * `feature`/`params` depending on `action`.
 */
package com.obranex.launcher.websocket;

public class GameMsg {
    public String action;
    public int messageId;
    public Data data;

    public String callbackType;

    static class Data {
        public String apitype;
        public String mgsdata;

        public String feature;
        public String params;

    }
}
