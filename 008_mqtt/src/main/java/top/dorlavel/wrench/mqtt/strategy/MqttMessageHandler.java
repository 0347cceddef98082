package top.dorlavel.wrench.mqtt.strategy;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.paho.client.mqttv3.MqttTopic;

/**
 * mqtt消息处理器
 */
public interface MqttMessageHandler {
    /**
     * topicHandlerMap keys are topic filters as subscribed ({@code +} and {@code #} wildcards), and
     * each list holds that filter's subscribed callbacks.
     */
    void handleMessage(String topic, String payload, Map<String, List<Consumer<Object>>> topicHandlerMap);

    /**
     * The callbacks of every filter that matches the topic.
     */
    default List<Consumer<Object>> handlersOf(String topic, Map<String, List<Consumer<Object>>> topicHandlerMap) {
        return topicHandlerMap.entrySet().stream().filter(e -> MqttTopic.isMatched(e.getKey(), topic))
                .flatMap(e -> e.getValue().stream()).collect(Collectors.toList());
    }
}
