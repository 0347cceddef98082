/*
 * Declares handler methods marked with MqttSubscribe, each printing the received text to standard
 * output.
 */
package top.dorlavel.wrench.service;

import org.springframework.stereotype.Service;

import top.dorlavel.wrench.mqtt.annotation.MqttSubscribe;

@Service
public class MqttAccessMessage {
    @MqttSubscribe(topic = "test", messageType = String.class)
    public void receiveTest(String msg) {
        System.out.println(msg);
    }

    @MqttSubscribe(topic = "testb", messageType = String.class)
    public void receiveTestB(String msg) {
        System.out.println(msg);
    }

    /**
     * In MQTT filter syntax + matches exactly one level, so device/a/status fits but
     * device/a/b/status does not.
     */
    @MqttSubscribe(topic = "device/+/status")
    public void receiveStatus(String msg) {
        System.out.println("status: " + msg);
    }
}
