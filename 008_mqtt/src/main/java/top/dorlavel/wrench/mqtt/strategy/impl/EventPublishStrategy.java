/*
 * Turns every message into a Spring event and ignores the subscribed callback map entirely.
 */
package top.dorlavel.wrench.mqtt.strategy.impl;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import top.dorlavel.wrench.mqtt.event.MqttMessageEvent;
import top.dorlavel.wrench.mqtt.service.publish.MqttEventPublisher;
import top.dorlavel.wrench.mqtt.strategy.MqttMessageHandler;

/**
 * 事件发布模式
 */
public class EventPublishStrategy implements MqttMessageHandler {

    private final MqttEventPublisher publisher;

    public EventPublishStrategy(MqttEventPublisher publisher) {
        this.publisher = publisher;
    }

    @Override
    public void handleMessage(String topic, String payload, Map<String, List<Consumer<Object>>> topicHandlerMap) {
        // The strategy itself is the event source; topic and payload travel unchanged to listeners
        // through MqttEventPublisher.
        publisher.publish(new MqttMessageEvent(this, topic, payload));
    }
}
