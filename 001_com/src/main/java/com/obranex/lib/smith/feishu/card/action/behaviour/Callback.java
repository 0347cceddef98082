/*
 * Card behaviour of type "callback" whose value starts as an empty JSON object, ready to be filled
 * with data.
 */
package com.obranex.lib.smith.feishu.card.action.behaviour;

import com.alibaba.fastjson2.JSONObject;
import com.obranex.lib.smith.feishu.card.ICard;

public class Callback implements ICard.IBehaviour {
    public String type = "callback";
    public JSONObject value = new JSONObject();
}
