package top.dorlavel.wrench.mqtt.strategy;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * mqtt消息处理器
 */
public interface MqttMessageHandler {
    /**
     * topicHandlerMap matches topics by exact key, and each list holds that topic's subscribed
     * callbacks.
     */
    void handleMessage(String topic, String payload, Map<String, List<Consumer<Object>>> topicHandlerMap);
}
