/*
 * Exposes GET /mqtt/publish, which sends one fixed text payload through the injected MqttPublisher
 * to the topic given by the caller, then returns a success string.
 */
package top.dorlavel.wrench.trigger;

import com.fasterxml.jackson.core.JsonProcessingException;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import top.dorlavel.wrench.mqtt.service.publish.MqttPublisher;

@RestController
@RequestMapping("/mqtt")
public class MqttController {

    @Autowired
    private MqttPublisher<String> mqttPublisher;

    @GetMapping("/publish")
    public String publish(String topic) throws MqttException, JsonProcessingException {
        mqttPublisher.publish(topic, "你还哦");
        return "发布成功";
    }
}
