package com.obranex.launcher.remote;

import com.obranex.launcher.annotation.RemoteClient;
import com.obranex.launcher.annotation.RemoteParam;
import com.obranex.launcher.annotation.RemoteRequestLine;
import com.obranex.launcher.dto.TaiResourceResultDto;

import org.springframework.http.HttpMethod;

/**
 * @Description: 运营台
 */
@RemoteClient(key = "taiResource")
public interface RemoteRuntimeConfigService {

    /**
     * 根据资源id获取云端资源
     *
     * @param id
     * @return
     */
    @RemoteRequestLine(method = HttpMethod.GET, url = "ttai/v1/item/get")
    TaiResourceResultDto remoteResource(@RemoteParam(name = "resourceId") Integer id);
}
