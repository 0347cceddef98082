/*
 * Describes a remote service's settings: its type, a URL for registering fields, an OssConfig, the
 * list of RegisterField entries and a pushMax count. It is a mutable bean with no constructor
 * arguments, so every reference starts null and pushMax starts at 0 until a setter runs. equals
 * and hashCode cover all five values, comparing the nested config and the list through their own
 * equals.
 */
package com.obranex.lib.smith.log.core.jsonserialization;

import java.util.List;

/**
 * @desc 远端服务配置信息
 */
public class ServerInfoData {

    /** 远端服务类型 */
    private String serverType;

    /** 远端注册字段接口 */
    private String registerFieldUrl;

    /** OSS配置信息 */
    private OssConfig ossConfig;

    /** 远端字段信息 */
    private List<RegisterField> registerFieldList;

    /** 主动推送最大日志数量 */
    private int pushMax;

    public String getServerType() {
        return this.serverType;
    }

    public String getRegisterFieldUrl() {
        return this.registerFieldUrl;
    }

    public OssConfig getOssConfig() {
        return this.ossConfig;
    }

    /**
     * Returns the stored list itself; adding or removing entries through it changes this object's
     * equality and hash.
     */
    public List<RegisterField> getRegisterFieldList() {
        return this.registerFieldList;
    }

    /**
     * Zero when never set, because int fields default to 0.
     */
    public int getPushMax() {
        return this.pushMax;
    }

    public void setServerType(final String serverType) {
        this.serverType = serverType;
    }

    public void setRegisterFieldUrl(final String registerFieldUrl) {
        this.registerFieldUrl = registerFieldUrl;
    }

    public void setOssConfig(final OssConfig ossConfig) {
        this.ossConfig = ossConfig;
    }

    public void setRegisterFieldList(final List<RegisterField> registerFieldList) {
        this.registerFieldList = registerFieldList;
    }

    public void setPushMax(final int pushMax) {
        this.pushMax = pushMax;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ServerInfoData)) {
            return false;
        }
        final ServerInfoData other = (ServerInfoData) o;
        if (!other.canEqual(this)) {
            return false;
        }
        // pushMax is checked first as the only primitive; the four references follow in
        // declaration order.
        if (this.getPushMax() != other.getPushMax()) {
            return false;
        }
        final Object this$serverType = this.getServerType();
        final Object other$serverType = other.getServerType();
        if (this$serverType == null ? other$serverType != null : !this$serverType.equals(other$serverType)) {
            return false;
        }
        final Object this$registerFieldUrl = this.getRegisterFieldUrl();
        final Object other$registerFieldUrl = other.getRegisterFieldUrl();
        if (this$registerFieldUrl == null ? other$registerFieldUrl != null : !this$registerFieldUrl.equals(other$registerFieldUrl)) {
            return false;
        }
        final Object this$ossConfig = this.getOssConfig();
        final Object other$ossConfig = other.getOssConfig();
        // Whether two configs with the same settings match depends entirely on OssConfig's own
        // equals.
        if (this$ossConfig == null ? other$ossConfig != null : !this$ossConfig.equals(other$ossConfig)) {
            return false;
        }
        final Object this$registerFieldList = this.getRegisterFieldList();
        final Object other$registerFieldList = other.getRegisterFieldList();
        // List equality goes pairwise in order through RegisterField.equals. The same fields in a
        // different order make two ServerInfoData objects unequal.
        if (this$registerFieldList == null ? other$registerFieldList != null : !this$registerFieldList.equals(other$registerFieldList)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ServerInfoData;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // pushMax is mixed in first, matching the order equals uses. A null reference adds 43, and
        // each step multiplies by 59, wrapping on overflow.
        result = result * PRIME + this.getPushMax();
        final Object $serverType = this.getServerType();
        result = result * PRIME + ($serverType == null ? 43 : $serverType.hashCode());
        final Object $registerFieldUrl = this.getRegisterFieldUrl();
        result = result * PRIME + ($registerFieldUrl == null ? 43 : $registerFieldUrl.hashCode());
        final Object $ossConfig = this.getOssConfig();
        result = result * PRIME + ($ossConfig == null ? 43 : $ossConfig.hashCode());
        final Object $registerFieldList = this.getRegisterFieldList();
        result = result * PRIME + ($registerFieldList == null ? 43 : $registerFieldList.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The nested config and list print through their own toString methods.
        return "ServerInfoData(serverType=" + this.getServerType() + ", registerFieldUrl=" + this.getRegisterFieldUrl() + ", ossConfig=" + this.getOssConfig() + ", registerFieldList=" + this.getRegisterFieldList() + ", pushMax=" + this.getPushMax() + ")";
    }
}
