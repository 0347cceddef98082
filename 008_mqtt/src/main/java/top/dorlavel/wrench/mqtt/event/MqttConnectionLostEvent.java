/*
 * Spring event published from MqttService's connectionLost callback, carrying the Throwable Paho
 * reported for the dropped connection.
 */
package top.dorlavel.wrench.mqtt.event;

import org.springframework.context.ApplicationEvent;

/**
 * @description Mqtt连接丢失事件
 */
public class MqttConnectionLostEvent extends ApplicationEvent {
    private final Throwable cause;

    public MqttConnectionLostEvent(Object source, Throwable cause) {
        super(source);
        this.cause = cause;
    }
}
