/*
 * Reacts to MqttConnectionLostEvent by calling mqttService.reconnect repeatedly until one call
 * succeeds or the attempts run out. The delays run on the thread delivering the event, so that
 * thread blocks while retrying.
 */
package top.dorlavel.wrench.mqtt.service.listener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;

import top.dorlavel.wrench.mqtt.config.MqttConfigProperties;
import top.dorlavel.wrench.mqtt.event.MqttConnectionLostEvent;
import top.dorlavel.wrench.mqtt.service.core.MqttService;

public class MqttConnectionLostHandler {
    private Logger log = LoggerFactory.getLogger(MqttConnectionLostHandler.class);

    private final MqttService mqttService;
    private final MqttConfigProperties configProperties;

    public MqttConnectionLostHandler(MqttService mqttService, MqttConfigProperties configProperties) {
        this.mqttService = mqttService;
        this.configProperties = configProperties;
    }

    @EventListener
    public void handleConnectionLost(MqttConnectionLostEvent event) {
        // When autoReconnect is off, the lost connection is left alone.
        if (configProperties.getAutoReconnect()) {
            log.warn("⚠️ 检测到MQTT连接断开，开始尝试重连...");
            int retry = 0;
            // retry goes 0→1, 1→2, 2→3 and 3→4 before the check fails, so there are four attempts
            // at most.
            while (retry <= 3) {
                retry++;
                log.trace("🔄 第 " + retry + " 次尝试重连 MQTT...");
                if (mqttService.reconnect()) {
                    log.trace("✅ MQTT 重连成功！");
                    return;
                } else {
                    log.error("❌ 第 " + retry + " 次重连失败");
                }
                try {
                    // Waits five seconds after each failed attempt, including the fourth, before
                    // the loop ends.
                    Thread.sleep(5000);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }
}
