/*
 * At startup, collects @MqttSubscribe methods from component beans and registers each with
 * MqttService as a typed handler that invokes the method reflectively, then opens the first
 * connection and subscribes. Registering before connect matters: subscribeHandlers only subscribes
 * topics already in the handler map, so a handler added after this runs gets no subscription until
 * a reconnect.
 */
package top.dorlavel.wrench.mqtt.service.core;

import java.lang.reflect.Method;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

import top.dorlavel.wrench.mqtt.annotation.MqttSubscribe;
import top.dorlavel.wrench.mqtt.config.MqttConfigProperties;
import top.dorlavel.wrench.mqtt.enums.MessageHandlerStrategyEnum;

/**
 * @description MQTT注解订阅器
 */
public class MqttSubscribeRegistrar {

    private Logger log = LoggerFactory.getLogger(MqttSubscribeRegistrar.class);

    private final MqttService mqttService;

    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private MqttConfigProperties mqttConfigProperties;

    public MqttSubscribeRegistrar(MqttService mqttService) {
        this.mqttService = mqttService;
    }

    @PostConstruct
    public void registerMqttSubscribers() {
        // The scan runs only for callback-based strategies. The connect step below always runs.
        if (MessageHandlerStrategyEnum.ANNOTATION_CALLBACK.equals(mqttConfigProperties.getStrategyEnum())
                || MessageHandlerStrategyEnum.MIXED.equals(mqttConfigProperties.getStrategyEnum())) {

            // Only beans annotated with @Component, directly or through a meta-annotation such as
            // @Service, are scanned.
            Map<String, Object> beans = applicationContext.getBeansWithAnnotation(Component.class);

            for (Object bean : beans.values()) {
                // getDeclaredMethods on the user class behind a subclass proxy can miss annotations
                // on inherited methods.
                for (Method method : ClassUtils.getUserClass(bean).getDeclaredMethods()) {
                    MqttSubscribe mqttSubscribe = method.getAnnotation(MqttSubscribe.class);
                    if (mqttSubscribe != null) {
                        String topic = mqttSubscribe.topic();
                        Class<?> type = mqttSubscribe.messageType();

                        // The method is invoked with exactly one argument, so it must take one
                        // parameter that accepts messageType; otherwise the call fails and is
                        // logged.
                        mqttService.registerHandler(topic, type, payload -> {
                            try {
                                // Invoked on the bean instance itself, which may be a proxy, using
                                // the Method read from its user class.
                                method.invoke(bean, payload);
                            } catch (Exception e) {
                                log.error("🔥 注解式 MQTT方法调用失败: {}", e.getMessage(), e);
                            }
                        });

                        log.trace("📌 注解式 注册MQTT监听：topic={" + topic + "} -> " + bean.getClass().getSimpleName() + "." + method.getName());
                    }
                }
            }
        }

        try {
            // A failed connect is only logged, and the subscribe calls are skipped with it.
            mqttService.connect();
            mqttService.subscribeDefaultTopics();
            mqttService.subscribeHandlers();
        } catch (Exception e) {
            log.warn("MQTT 连接异常: {}", e);
        }
    }

}
