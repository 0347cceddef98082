package com.obranex.launcher.constant;

/**
 * web type.
 * <pre>
 * 1. game
 * 2. editor
 * </pre>
 */
public enum WebType {


    GAME("game"),

    EDITOR("editor");

    private final String name;

    /**
     * getName() returns the lower-case value, "game", while name() returns "GAME".
     */
    public String getName() {
        return name;
    }

    WebType(String name) {
        this.name = name;
    }
}
