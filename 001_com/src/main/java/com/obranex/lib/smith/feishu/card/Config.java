/*
 * Holds two card switches, forwarding and multi-update, which set() moves together: UNIQUE turns
 * both off, FORWARD turns both on.
 */
package com.obranex.lib.smith.feishu.card;

/**
 * 配置
 *
 */
public class Config {
    public enum Type {
        UNIQUE,
        FORWARD,
    }

    /**
     * 是否允许转发
     */
    public boolean enableForward = true;

    /**
     * Starts false, so only FORWARD or a direct write enables it.
     */
    public boolean updateMulti = false;

    public void set(Type type) {
        switch (type) {
            case UNIQUE:
                this.enableForward = false;
                this.updateMulti = false;
                break;
            case FORWARD:
                this.enableForward = true;
                this.updateMulti = true;
                break;
        }
    }
}
