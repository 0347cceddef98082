/*
 * Declares the contracts a card is built and sent through: every card exposes a Header and a
 * Config, element holders expose a factory method for each element kind, and separate bind
 * interfaces cover sending through an app, replying or sending in a chat, and updating.
 */
package com.obranex.lib.smith.feishu.card;

import com.obranex.lib.smith.feishu.FeiShuApp;
import com.obranex.lib.smith.feishu.card.action.Checker;
import com.obranex.lib.smith.feishu.card.container.collapsible.CollapsiblePanel;
import com.obranex.lib.smith.feishu.card.container.form.Form;
import com.obranex.lib.smith.feishu.card.element.Action;
import com.obranex.lib.smith.feishu.card.element.Chart;
import com.obranex.lib.smith.feishu.card.element.ColumnSet;
import com.obranex.lib.smith.feishu.card.element.Div;
import com.obranex.lib.smith.feishu.card.element.Line;
import com.obranex.lib.smith.feishu.card.element.Note;
import com.obranex.lib.smith.feishu.card.item.Img;
import com.obranex.lib.smith.feishu.MessageResponse;

import java.util.List;

public interface ICard {

    /**
     * 元素持有者
     */
    interface IElementHolder {
        /**
         * 获取元素容器
         *
         * @return 元素列表
         */
        List<Card.IElement> getElements();

        /**
         * Each factory returns the new element so the caller can fill it in; img takes the image
         * key.
         */
        Div div();

        Note note();

        Line line();

        Img img(String key);

        Action action();

        ColumnSet columnSet();

        CollapsiblePanel collapsible();

        Form form();

        Checker checker();

        Chart chart();
    }

    /**
     * 卡片绑定app
     */
    interface IBindApp {
        /**
         * 在app中发送卡片
         *
         * @param toType 接收id类型
         * @param to 接收人，与接收类型对应
         * @return 接口返回
         */
        MessageResponse send(FeiShuApp.ReceiveIdType toType, String to);
    }

    /**
     * 卡片绑定会话
     */
    interface IBindChat {
        /**
         * 回复卡片
         *
         * @return 接口返回
         */
        MessageResponse reply();

        /**
         * 发出卡片
         *
         * @return 接口返回
         */
        MessageResponse send();
    }

    /**
     * Takes no parameters, so the card to update must already be known to the implementing object.
     */
    interface IBindOption {
        MessageResponse update();
    }

    /**
     * 行为池
     */
    interface IBehaviour {
    }

    /**
     * Header and Config together hold the card's top-level settings.
     */
    Header getHeader();

    Config getConfig();
}
