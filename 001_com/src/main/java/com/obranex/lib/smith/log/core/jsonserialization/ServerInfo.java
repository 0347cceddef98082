package com.obranex.lib.smith.log.core.jsonserialization;

import lombok.Data;

/**
 * @desc GET log/serverInfo 的返回信息
 */
@Data
public class ServerInfo {
    private ServerInfoData data;
}
