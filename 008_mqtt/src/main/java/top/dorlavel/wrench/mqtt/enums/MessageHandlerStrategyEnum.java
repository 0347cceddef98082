/*
 * Names the three ways incoming messages are dispatched; each beanName is the key under which
 * MqttConfiguration stores that strategy's handler.
 */
package top.dorlavel.wrench.mqtt.enums;

public enum MessageHandlerStrategyEnum {

    ANNOTATION_CALLBACK("基于注解回调的策略", "directCallbackStrategy"),
    EVENT_PUBLISH("基于事件发布的策略", "eventPublishStrategy"),
    MIXED("基于注解回调与事件发布的策略", "mixedStrategy");

    private final String desc;
    private final String beanName;

    MessageHandlerStrategyEnum(String desc, String beanName) {
        this.desc = desc;
        this.beanName = beanName;
    }

    public String getBeanName() {
        return beanName;
    }

    public String getDesc() {
        return desc;
    }
}
