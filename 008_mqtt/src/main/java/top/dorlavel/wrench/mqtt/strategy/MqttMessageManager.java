/*
 * Chooses the message-handling strategy for an enum value by looking up its bean name in the
 * supplied map.
 */
package top.dorlavel.wrench.mqtt.strategy;

import java.util.Map;

import top.dorlavel.wrench.mqtt.enums.MessageHandlerStrategyEnum;

/**
 * mqtt消息处理调度器
 */
public class MqttMessageManager {

    private final Map<String, MqttMessageHandler> mqttMessageHandlerGroup;

    public MqttMessageManager(Map<String, MqttMessageHandler> mqttMessageHandlerGroup) {
        this.mqttMessageHandlerGroup = mqttMessageHandlerGroup;
    }

    public MqttMessageHandler getMqttMessageHandler(MessageHandlerStrategyEnum strategyEnum) {
        // If no handler is registered under that name, the ANNOTATION_CALLBACK entry is used
        // instead, and null is returned if that entry is also absent.
        return mqttMessageHandlerGroup.getOrDefault(strategyEnum.getBeanName(),
                mqttMessageHandlerGroup.get(MessageHandlerStrategyEnum.ANNOTATION_CALLBACK.getBeanName()));
    }

}
