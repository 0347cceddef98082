/*
 * Combines both modes: matching subscribed callbacks run when any exist, and otherwise the message
 * is published as an MqttMessageEvent.
 */
package top.dorlavel.wrench.mqtt.strategy.impl;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import top.dorlavel.wrench.mqtt.event.MqttMessageEvent;
import top.dorlavel.wrench.mqtt.service.publish.MqttEventPublisher;
import top.dorlavel.wrench.mqtt.strategy.MqttMessageHandler;

/**
 * 注解和事件混合模式
 */
public class MixedStrategy implements MqttMessageHandler {

    private final MqttEventPublisher publisher;

    public MixedStrategy(MqttEventPublisher publisher) {
        this.publisher = publisher;
    }

    @Override
    public void handleMessage(String topic, String payload, Map<String, List<Consumer<Object>>> topicHandlerMap) {
        List<Consumer<Object>> annotationMqttSubscribeConsumer = handlersOf(topic, topicHandlerMap);
        // The two paths never both run. With filter "sensor/+", topic "sensor/a" goes only to its
        // callbacks, while "other/x" matches no filter and becomes an event.
        if (!annotationMqttSubscribeConsumer.isEmpty()) {
            // 执行注解方式
            annotationMqttSubscribeConsumer.forEach(handler -> handler.accept(payload));
        } else {
            // 发布事件
            publisher.publish(new MqttMessageEvent(this, topic, payload));
        }
    }
}
