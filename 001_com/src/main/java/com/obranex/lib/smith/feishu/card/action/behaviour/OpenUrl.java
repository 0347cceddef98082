/*
 * Card behaviour of type "open_url" that holds one default URL plus separate Android, iOS and PC
 * URLs. Each setter stores its argument and returns this same object, so the calls can be chained
 * in any order.
 */
package com.obranex.lib.smith.feishu.card.action.behaviour;

import com.obranex.lib.smith.feishu.card.ICard;

public class OpenUrl implements ICard.IBehaviour {

    public String type = "open_url";
    public String defaultUrl;
    public String androidUrl;
    public String iosUrl;
    public String pcUrl;

    public OpenUrl defaultUrl(String defaultUrl) {
        this.defaultUrl = defaultUrl;
        return this;
    }

    public OpenUrl androidUrl(String androidUrl) {
        this.androidUrl = androidUrl;
        return this;
    }

    public OpenUrl iosUrl(String iosUrl) {
        this.iosUrl = iosUrl;
        return this;
    }

    public OpenUrl pcUrl(String pcUrl) {
        this.pcUrl = pcUrl;
        return this;
    }
}
