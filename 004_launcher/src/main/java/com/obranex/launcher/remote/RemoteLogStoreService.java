/*
 * A remote client, keyed logStore, whose single call POSTs a LogStoreDto as the request body to
 * launcher/log/store and returns nothing.
 */
package com.obranex.launcher.remote;

import com.obranex.launcher.annotation.RemoteBody;
import com.obranex.launcher.annotation.RemoteClient;
import com.obranex.launcher.annotation.RemoteRequestLine;
import com.obranex.launcher.dto.LogStoreDto;

import org.springframework.http.HttpMethod;

/**
 * 日志存储
 *
 * @Description: 线上日志存储
 */
@RemoteClient(key = "logStore")
public interface RemoteLogStoreService {

    @RemoteRequestLine(method = HttpMethod.POST, url = "launcher/log/store")
    void logStore(@RemoteBody LogStoreDto logStoreDto);
}
