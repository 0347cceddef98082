/*
 * Routes each Spring-published MqttMessageEvent through handler into doHandler, so subclasses
 * implement only doHandler and are invoked automatically.
 */
package top.dorlavel.wrench.mqtt.service.listener;

import org.springframework.context.event.EventListener;

import top.dorlavel.wrench.mqtt.event.MqttMessageEvent;

/**
 * mqtt消息监听器抽象类
 */
public abstract class AbstractMqttMessageListener implements MqttListener {
    @Override
    @EventListener
    public void handler(MqttMessageEvent event) {
        // 统一事件
        doHandler(event);
    }

    /**
     * Receives every MqttMessageEvent.
     */
    public abstract void doHandler(MqttMessageEvent event);
}
