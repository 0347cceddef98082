/*
 * Passes the raw payload string to every consumer whose filter matches the topic; if no filter
 * matches, the message is dropped.
 */
package top.dorlavel.wrench.mqtt.strategy.impl;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import top.dorlavel.wrench.mqtt.strategy.MqttMessageHandler;

/**
 * 直接回调模式
 */
public class DirectCallbackStrategy implements MqttMessageHandler {

    @Override
    public void handleMessage(String topic, String payload, Map<String, List<Consumer<Object>>> topicHandlerMap) {
        // For example, filters "a/+" and "a/#" both match "a/b", so the consumers of both filters
        // run.
        handlersOf(topic, topicHandlerMap).forEach(handler -> handler.accept(payload));
    }
}
