/*
 * Defines a card message body that holds elements, plus one shared config and header, which
 * fastjson serializes with snake_case names. Three nested subclasses tie a card to a way of
 * delivering it. BindApp sends through a FeiShuApp to a receiver given per call, BindChat replies
 * or sends through a chat state, and BindOption adds update. Each of them passes the card itself
 * to the bound object.
 */
package com.obranex.lib.smith.feishu.card;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.obranex.lib.smith.feishu.FeiShuApp;
import com.obranex.lib.smith.feishu.MessageContent;
import com.obranex.lib.smith.feishu.NamingStrategy;
import com.obranex.lib.smith.feishu.card.base.ElementHolder;
import com.obranex.lib.smith.feishu.MessageResponse;

@MessageContent(type = MessageContent.Type.CARD)
@NamingStrategy(PropertyNamingStrategy.SnakeCase)
public class Card extends ElementHolder implements ICard {


    public static class BindApp extends Card implements ICard.IBindApp {

        private final FeiShuApp app;

        public BindApp(FeiShuApp app) {
            this.app = app;
        }

        @Override
        public MessageResponse send(FeiShuApp.ReceiveIdType receiveIdType, String receiverId) {
            // The card type is passed explicitly along with this card, so the app is told how to
            // treat the body.
            return app.send(MessageContent.Type.CARD, this, receiveIdType, receiverId);
        }

    }

    public static class BindChat extends Card implements ICard.IBindChat {

        private final FeiShuApp.ReceiveChatState state;

        public BindChat(FeiShuApp.ReceiveChatState state) {
            this.state = state;
        }

        @Override
        public MessageResponse reply() {
            return this.state.reply(this);
        }

        @Override
        public MessageResponse send() {
            return this.state.send(this);
        }

    }

    public static class BindOption extends Card.BindChat implements ICard.IBindOption {

        /**
         * The parent's field is private and typed as ReceiveChatState, so this separate
         * option-typed reference is what makes update reachable.
         */
        private final FeiShuApp.ReceiveOptionState state;

        public BindOption(FeiShuApp.ReceiveOptionState state) {
            super(state);
            this.state = state;
        }

        @Override
        public MessageResponse update() {
            return this.state.update(this);
        }


    }

    /**
     * Final, so the config object is fixed for the card's life, though its contents can still
     * change.
     */
    public final Config config = new Config();

    @Override
    public Config getConfig() {
        return this.config;
    }

    /**
     * Every card starts with a placeholder title and grey color until a caller changes the header.
     */
    public final Header header = new Header("标题未设置", Header.Color.GREY);

    @Override
    public Header getHeader() {
        return this.header;
    }

    /**
     * These marker interfaces have no members and serve only to type element kinds.
     */
    public static interface IElement {
    }

    public static interface IFormElement {
    }

    public static interface IAction {
    }

    public static interface IExtra {
    }

    public static interface INoteElement {
    }

}
