/*
 * Wires the MQTT module into Spring: one JSON mapper, an event publisher over Spring's application
 * events, a manager holding the three message-handling strategies, and a single MqttService that
 * both receives and publishes. The registrar and the connection-lost handler are given that same
 * service instance, so they work with one client and one handler map. Properties come from
 * MqttConfigProperties through @EnableConfigurationProperties.
 */
package top.dorlavel.wrench.mqtt.config;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.HashMap;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import top.dorlavel.wrench.mqtt.enums.MessageHandlerStrategyEnum;
import top.dorlavel.wrench.mqtt.service.core.MqttService;
import top.dorlavel.wrench.mqtt.service.core.MqttSubscribeRegistrar;
import top.dorlavel.wrench.mqtt.service.listener.MqttConnectionLostHandler;
import top.dorlavel.wrench.mqtt.service.publish.MqttEventPublisher;
import top.dorlavel.wrench.mqtt.service.publish.MqttPublisher;
import top.dorlavel.wrench.mqtt.strategy.MqttMessageHandler;
import top.dorlavel.wrench.mqtt.strategy.MqttMessageManager;
import top.dorlavel.wrench.mqtt.strategy.impl.DirectCallbackStrategy;
import top.dorlavel.wrench.mqtt.strategy.impl.EventPublishStrategy;
import top.dorlavel.wrench.mqtt.strategy.impl.MixedStrategy;

/**
 * @description MqttConfiguration类是用于配置MQTT客户端的配置类。
 * <p>
 * 该类负责注册用于 MQTT 的核心组件，包括 MQTT 配置对象、事件发布器、消息管理器以及服务类等。
 * </p>
 */
@Configuration
@EnableConfigurationProperties(MqttConfigProperties.class)
public class MqttConfiguration {
    /**
     * [重要] 注入一个定制化的 ObjectMapper
     */
    @Bean("kitObjectMapper")
    public ObjectMapper kitObjectMapper() {
        // MqttService uses this mapper to turn incoming payloads into the annotated messageType
        // and to write non-String outgoing messages as JSON.
        ObjectMapper objectMapper = new ObjectMapper();
        // sets parser so "Unknown Json Properties" does not throw exception - worst case will be null data instead of exception
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Null fields are left out of published JSON, so a DTO with only id=5 set becomes
        // {"id":5}.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Date values are written as text instead of numeric epoch timestamps.
        objectMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        return objectMapper;
    }

    /**
     * [重要] 注入 MqttEventPublisher
     */
    @Bean(name = "mqttEventPublisher")
    public MqttEventPublisher mqttEventPublisher(ApplicationEventPublisher applicationEventPublisher){
        return new MqttEventPublisher(applicationEventPublisher);
    }

    /**
     * 返回消息监听管理器
     */
    @Bean(name = "mqttMessageManager")
    public MqttMessageManager mqttMessageManager(MqttEventPublisher mqttEventPublisher) {
        // Keys are the enum bean names, so each MessageHandlerStrategyEnum constant maps to
        // exactly one strategy instance, and both event-based strategies share the same
        // MqttEventPublisher.
        return new MqttMessageManager(
                new HashMap<String, MqttMessageHandler>() {
                    {
                        put(MessageHandlerStrategyEnum.ANNOTATION_CALLBACK.getBeanName(), new DirectCallbackStrategy());
                        put(MessageHandlerStrategyEnum.EVENT_PUBLISH.getBeanName(), new EventPublishStrategy(mqttEventPublisher));
                        put(MessageHandlerStrategyEnum.MIXED.getBeanName(), new MixedStrategy(mqttEventPublisher));
                    }
                }
        );
    }

    /**
     * 返回mqtt服务类
     */
    @Bean(name = "mqttService")
    public MqttService mqttService(MqttConfigProperties mqttConfigProperties, MqttEventPublisher mqttEventPublisher, MqttMessageManager mqttMessageManager, ObjectMapper kitObjectMapper) {
        return new MqttService(mqttConfigProperties, mqttEventPublisher, mqttMessageManager, kitObjectMapper);
    }

    /**
     * 注入 MqttSubscribeRegistrar
     */
    @Bean(name = "mqttSubscribeRegistrar")
    public MqttSubscribeRegistrar mqttSubscribeRegistrar(MqttService mqttService) {
        // The registrar's constructor only stores the service; connecting happens later, in its
        // @PostConstruct method.
        return new MqttSubscribeRegistrar(mqttService);
    }

    /**
     * 注入 MqttPublisher
     */
    @Bean(name = "mqttPublisher")
    public MqttPublisher mqttPublisher(MqttService mqttService) {
        // Returns the existing MqttService rather than a new object, so code publishing through
        // MqttPublisher uses the same client that MqttService connects and reconnects.
        return mqttService;
    }

    /**
     * 注入 MqttConnectionLostHandler
     */
    @Bean(name = "mqttConnectionLostHandler")
    public MqttConnectionLostHandler mqttConnectionLostHandler(MqttConfigProperties mqttConfigProperties, MqttService mqttService) {
        return new MqttConnectionLostHandler(mqttService, mqttConfigProperties);
    }
}
