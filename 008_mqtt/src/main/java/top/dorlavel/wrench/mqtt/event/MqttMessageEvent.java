package top.dorlavel.wrench.mqtt.event;

import org.springframework.context.ApplicationEvent;

/**
 * @description Mqtt消息事件
 */
public class MqttMessageEvent extends ApplicationEvent {
    private final String topic;
    private final String message;

    /**
     * The topic is the one the message arrived on; the message is its UTF-8 payload.
     */
    public MqttMessageEvent(Object source, String topic, String message) {
        // ApplicationEvent rejects a null source with IllegalArgumentException, so the publisher
        // must pass itself or another non-null object.
        super(source);
        this.topic = topic;
        this.message = message;
    }

    public String getTopic() {
        return topic;
    }

    public String getMessage() {
        return message;
    }
}
