/*
 * Contract for sending a typed payload to an MQTT topic; it may fail with MQTT or JSON errors.
 */
package top.dorlavel.wrench.mqtt.service.publish;

import com.fasterxml.jackson.core.JsonProcessingException;

import org.eclipse.paho.client.mqttv3.MqttException;

public interface MqttPublisher<T> {
    void publish(String topic, T payload) throws MqttException, JsonProcessingException;
}
