/*
 * Binds the wrench-kit.mqtt properties into a mutable bean whose fields start at the defaults
 * shown (tcp, port 1883, empty password, annotation callback strategy, reconnect on). Because
 * ignoreInvalidFields is true, a property value that Spring cannot convert to its field's type is
 * skipped and the default is kept, so startup does not fail on it. Fields with no default (ip,
 * clientId, username, defaultTopics) stay null until configured.
 */
package top.dorlavel.wrench.mqtt.config;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

import top.dorlavel.wrench.mqtt.enums.MessageHandlerStrategyEnum;

/**
 * @description MQTT连接配置,连接地址为 agreement://ip:port
 */
@ConfigurationProperties(prefix = "wrench-kit.mqtt", ignoreInvalidFields = true)
public class MqttConfigProperties {

    /**
     * 协议,例如tcp
     */
    private String agreement = "tcp";

    /**
     * 服务端ip
     */
    private String ip;

    /**
     * 服务端端口
     */
    private Integer port = 1883;

    /**
     * 客户端id
     */
    private String clientId;

    /**
     * 用户名,为空时匿名连接
     */
    private String username;

    /**
     * 密码
     */
    private String password = "";

    /**
     * 连接后默认订阅的topic
     */
    private List<String> defaultTopics;

    /**
     * 消息处理策略
     */
    private MessageHandlerStrategyEnum strategyEnum = MessageHandlerStrategyEnum.ANNOTATION_CALLBACK;

    /**
     * 连接丢失后是否重连
     */
    private Boolean autoReconnect = true;

    //=================================== getter/setter ======================================================
    public String getAgreement() {
        return agreement;
    }

    public void setAgreement(String agreement) {
        this.agreement = agreement;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Holds null when no username property is bound, because the field has no initializer.
     */
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Starts as an empty string rather than null, so it is only null if a null is set explicitly.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Gives null, not an empty list, when no topics are configured.
     */
    public List<String> getDefaultTopics() {
        return defaultTopics;
    }

    public void setDefaultTopics(List<String> defaultTopics) {
        this.defaultTopics = defaultTopics;
    }

    public MessageHandlerStrategyEnum getStrategyEnum() {
        return strategyEnum;
    }

    public void setStrategyEnum(MessageHandlerStrategyEnum strategyEnum) {
        this.strategyEnum = strategyEnum;
    }

    /**
     * Uses the Boolean wrapper, so a bound null is possible even though the default is true.
     */
    public Boolean getAutoReconnect() {
        return autoReconnect;
    }

    public void setAutoReconnect(Boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }
}
