package top.dorlavel.wrench.mqtt.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * MQTT消息订阅注解，标注在方法上，表示该方法用于处理特定主题（topic）的MQTT消息。
 * <p>
 * 消息内容为 {@code String} 时原样传入，其他类型将由框架通过 JSON 反序列化后传入。
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface MqttSubscribe {

    /**
     * 指定要订阅的 MQTT topic。
     * <p>
     * 当接收到该 topic 的消息时，将自动调用被注解的方法。
     * 支持 MQTT 通配符：
     * <ul>
     *   <li>{@code +} — 单层通配符</li>
     *   <li>{@code #} — 多层通配符</li>
     * </ul>
     * 示例："sensor/temperature"、"device/+/status"
     *
     * @return 目标 topic 字符串
     */
    String topic();

    /**
     * 指定消息内容反序列化后的目标类型。
     * <p>
     * 默认为 {@link String}，即不进行对象转换，保留原始字符串内容。
     * <p>
     * 示例：{@code messageType = SensorDTO.class} 将尝试将 JSON 字符串反序列化为 SensorDTO 对象。
     *
     * @return 消息体应转换成的 Class 类型
     */
    Class<?> messageType() default String.class;
}
