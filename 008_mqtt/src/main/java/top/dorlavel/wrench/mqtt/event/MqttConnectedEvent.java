/*
 * Spring event published by MqttService each time a connect completes, reconnects included.
 */
package top.dorlavel.wrench.mqtt.event;

import org.springframework.context.ApplicationEvent;

/**
 * @description Mqtt连接成功事件
 */
public class MqttConnectedEvent extends ApplicationEvent {
    public MqttConnectedEvent(Object source) {
        super(source);
    }
}
