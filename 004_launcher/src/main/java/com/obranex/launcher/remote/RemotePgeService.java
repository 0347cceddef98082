package com.obranex.launcher.remote;

import com.obranex.launcher.annotation.RemoteClient;

/**
 * @description: 网关服务
 **/
@RemoteClient(key = "p12")
public interface RemotePgeService {
}
