/*
 * Spring component that extends AbstractMqttMessageListener and, in doHandler, prints each event's
 * message and then its topic to standard output.
 */
package top.dorlavel.wrench.service;

import org.springframework.stereotype.Component;

import top.dorlavel.wrench.mqtt.event.MqttMessageEvent;
import top.dorlavel.wrench.mqtt.service.listener.AbstractMqttMessageListener;

@Component
public class MsgListener extends AbstractMqttMessageListener {

    @Override
    public void doHandler(MqttMessageEvent event) {
        System.out.println(event.getMessage());
        System.out.println(event.getTopic());
    }
}
