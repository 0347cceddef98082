/*
 * Thin wrapper over Spring's ApplicationEventPublisher. The event strategies send MqttMessageEvent
 * through it to @EventListener methods such as AbstractMqttMessageListener.handler.
 */
package top.dorlavel.wrench.mqtt.service.publish;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;

public class MqttEventPublisher {
    private final ApplicationEventPublisher publisher;

    public MqttEventPublisher(ApplicationEventPublisher publisher) {
        this.publisher = publisher;
    }

    public void publish(ApplicationEvent event) {
        publisher.publishEvent(event);
    }
}
