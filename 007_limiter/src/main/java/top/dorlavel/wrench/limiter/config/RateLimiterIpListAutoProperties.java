/*
 * Holds the configured IP allow and deny lists bound from the wrench-kit.limiter.ip-list
 * properties and answers whether a given address is on either. Both lists start empty, so nothing
 * is on them unless configured.
 */
package top.dorlavel.wrench.limiter.config;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * ip白名单与黑名单
 *
 * 白名单的ip不限流;黑名单的ip,所有请求会被拒绝
 */
@ConfigurationProperties(prefix = "wrench-kit.limiter.ip-list", ignoreInvalidFields = true)
public class RateLimiterIpListAutoProperties {

    //================================ip list==========================================

    /**
     * ip白名单
     */
    private List<String> ipWhiteList = new ArrayList<>();

    /**
     * ip黑名单
     */
    private List<String> ipBlackList = new ArrayList<>();

    /**
     * Exact string match against the list entries; a list set to null counts as empty and gives
     * false.
     */
    public boolean inWhiteList(String ip) {
        return ipWhiteList != null && ipWhiteList.contains(ip);
    }

    /**
     * Same exact match as the white list, false for a null list.
     */
    public boolean inBlackList(String ip) {
        return ipBlackList != null && ipBlackList.contains(ip);
    }

    //=================================== getter/setter ======================================================
    public List<String> getIpWhiteList() {
        return ipWhiteList;
    }

    /**
     * May be set to null by binding or by hand; the checks above treat that as an empty list.
     */
    public void setIpWhiteList(List<String> ipWhiteList) {
        this.ipWhiteList = ipWhiteList;
    }

    public List<String> getIpBlackList() {
        return ipBlackList;
    }

    public void setIpBlackList(List<String> ipBlackList) {
        this.ipBlackList = ipBlackList;
    }
}
