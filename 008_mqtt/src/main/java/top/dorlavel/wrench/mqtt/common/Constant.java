/*
 * Shared string pieces that MqttService joins to build the broker URL.
 */
package top.dorlavel.wrench.mqtt.common;

public class Constant {
    /**
     * 冒号
     */
    public static final String COLON = ":";

    /**
     * 协议头分隔符， 例如tcp://ip:port
     */
    public static final String SCHEME_SEPARATOR = "://";
}
