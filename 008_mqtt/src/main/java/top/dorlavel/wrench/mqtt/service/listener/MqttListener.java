/*
 * Contract for consuming MqttMessageEvent; AbstractMqttMessageListener implements it.
 */
package top.dorlavel.wrench.mqtt.service.listener;

import top.dorlavel.wrench.mqtt.event.MqttMessageEvent;

/**
 * mqtt消息监听器接口
 */
public interface MqttListener {
    void handler(MqttMessageEvent event);
}
