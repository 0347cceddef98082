/*
 * Owns the single Paho client: builds and connects it, subscribes default and
 * annotation-registered topics, publishes outgoing messages and rebuilds the client on reconnect.
 * Each incoming message is decoded and passed, with the shared topic-to-handler map that
 * registerHandler fills, to the strategy named in properties. Connection changes become Spring
 * events. Handlers must be registered before connect and the subscribe methods, and those methods
 * need a live client.
 */
package top.dorlavel.wrench.mqtt.service.core;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.annotation.PostConstruct;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.dorlavel.wrench.mqtt.common.Constant;
import top.dorlavel.wrench.mqtt.config.MqttConfigProperties;
import top.dorlavel.wrench.mqtt.event.MqttConnectedEvent;
import top.dorlavel.wrench.mqtt.event.MqttConnectionLostEvent;
import top.dorlavel.wrench.mqtt.service.publish.MqttEventPublisher;
import top.dorlavel.wrench.mqtt.service.publish.MqttPublisher;
import top.dorlavel.wrench.mqtt.strategy.MqttMessageManager;

/**
 * @description Mqtt服务类
 */
public class MqttService implements MqttPublisher {

    public Logger log = LoggerFactory.getLogger(MqttService.class);
    /**
     * Replaced on every connect; null before the first one.
     */
    private MqttClient client;
    private final MqttConnectOptions options = new MqttConnectOptions();
    private final MqttConfigProperties properties;
    private final MqttEventPublisher publisher;
    private final MqttMessageManager mqttMessageManager;
    private final ObjectMapper kitObjectMapper;

    /**
     * Keys are the topics subscribeHandlers subscribes; registering a topic twice keeps both
     * handlers in its list.
     */
    private final Map<String, List<Consumer<Object>>> topicHandlerMap = new ConcurrentHashMap<>();
    /**
     * Cleared in reconnect's finally block, so a failed attempt never blocks later ones.
     */
    private volatile boolean reconnecting = false;

    public MqttService(MqttConfigProperties properties, MqttEventPublisher publisher, MqttMessageManager mqttMessageManager, ObjectMapper kitObjectMapper) {
        this.properties = properties;
        this.publisher = publisher;
        this.mqttMessageManager = mqttMessageManager;
        this.kitObjectMapper = kitObjectMapper;
    }

    @PostConstruct
    public void init() {
        // There is no automatic reconnect, and a clean session leaves no broker-side
        // subscriptions, so reconnect() must subscribe again.
        options.setAutomaticReconnect(false);
        options.setCleanSession(true);
        options.setUserName(properties.getUsername());
        // The password property must be non-null here.
        options.setPassword(properties.getPassword().toCharArray());
    }

    /**
     * 连接到 MQTT 服务器，并设置消息回调。
     *
     * @throws MqttException 如果连接失败
     */
    public void connect() throws MqttException {
        String connectUrl = properties.getAgreement() + Constant.SCHEME_SEPARATOR + properties.getIp() + Constant.COLON + properties.getPort();
        client = new MqttClient(connectUrl, properties.getClientId(), new MemoryPersistence());
        // The callback is set before connect, so connectComplete is called for this connect too.
        client.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                log.trace("✅ MQTT连接成功 (reconnect={" + reconnect + "})");
                // Here this is the anonymous callback, so that object, not MqttService, is the
                // event source.
                publisher.publish(new MqttConnectedEvent(this));
            }

            @Override
            public void connectionLost(Throwable cause) {
                log.warn("⚠️ MQTT连接丢失: {" + cause.getMessage() + "}");
                publisher.publish(new MqttConnectionLostEvent(this, cause));
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
                // The strategy is looked up for each message and receives the whole handler map,
                // which leaves dispatch to it.
                mqttMessageManager.getMqttMessageHandler(properties.getStrategyEnum()).handleMessage(topic, payload, topicHandlerMap);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                // 不处理
            }
        });
        client.connect(options);
    }

    /**
     * Needs a connected client; each topic is tried on its own, so one failure is logged and the
     * rest continue.
     */
    public void subscribeDefaultTopics() {
        if (properties.getDefaultTopics() != null) {
            properties.getDefaultTopics().forEach(topic -> {
                try {
                    client.subscribe(topic);
                    log.trace("订阅默认topic: {" + topic + "}");
                } catch (MqttException e) {
                    log.error("订阅默认topic失败: {}", topic, e);
                }
            });
        }
    }

    public void subscribeHandlers() {
        topicHandlerMap.keySet().forEach(topic -> {
            try {
                client.subscribe(topic);
                log.trace("订阅注解topic: {" + topic + "}");
            } catch (MqttException e) {
                log.error("订阅注解topic失败: {}", topic, e);
            }
        });
    }

    /**
     * String targets get the payload cast as is, while other types are parsed from JSON, for
     * example {"temp":21} into a SensorDTO. Parse errors and handler exceptions are logged, not
     * rethrown.
     */
    public <T> void registerHandler(String topic, Class<T> type, Consumer<T> handler) {
        topicHandlerMap.computeIfAbsent(topic, k -> new ArrayList<>()).add(payload -> {
            try {
                T obj = type == String.class ? (T) payload : kitObjectMapper.readValue(payload.toString(), type);
                handler.accept(obj);
            } catch (Exception e) {
                log.error("消息泛型转换失败: {}", e.getMessage());
            }
        });
    }

    @Override
    public void publish(String topic, Object message) throws MqttException, JsonProcessingException {
        if (client != null && client.isConnected()) {
            String payload = message instanceof String ? (String) message : kitObjectMapper.writeValueAsString(message);
            client.publish(topic, new MqttMessage(payload.getBytes(StandardCharsets.UTF_8)));
            return;
        }
        throw new MqttException(new Throwable("MQTT未连接"));
    }

    /**
     * Returns true only when a new connection is up and both subscription passes ran; a set
     * in-progress flag or any exception gives false.
     */
    public synchronized boolean reconnect() {
        if (reconnecting) {
            return false;
        }
        reconnecting = true;

        try {
            // The old client is closed only if it is still connected; after a lost connection,
            // connect simply replaces it.
            if (client != null && client.isConnected()) {
                try {
                    client.disconnect();
                    client.close(); // 关键：确保完全释放资源
                    log.trace("🔌 MQTT 旧连接已断开，准备重连");
                } catch (Exception ex) {
                    log.warn("⚠️ MQTT 断开旧连接时异常: " + ex.getMessage());
                }
            }
            connect();
            if (client.isConnected()) {
                // Default topics are subscribed before annotated ones.
                subscribeDefaultTopics();
                subscribeHandlers();
                log.trace("✅ MQTT 重连成功并已订阅");
                return true;
            } else {
                log.error("❌ MQTT 重连失败，连接未建立");
                return false;
            }
        } catch (Exception e) {
            log.warn("MQTT 连接异常: {}", e);
            return false;
        } finally {
            reconnecting = false;
        }
    }
}
