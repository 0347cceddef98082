package com.obranex.launcher.remote;

import com.obranex.launcher.annotation.RemoteClient;
import com.obranex.launcher.annotation.RemoteHeader;
import com.obranex.launcher.annotation.RemoteRequestLine;
import com.obranex.launcher.dto.BaseResultDto;
import com.obranex.launcher.dto.DeveloperInfoResultDto;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.http.HttpMethod;

/**
 * @Description: 编辑器网关
 */
@RemoteClient(key = "editorGateway")
public interface RemoteEditorGatewayService {

    /**
     * 通过token获取开发者信息
     *
     * @param token
     * @return 开发者信息
     */
    @Cacheable(value = "DEVELOPER_INFO", key = "#token", unless = "#result==null")
    @RemoteRequestLine(method = HttpMethod.GET, url = "developer/info")
    BaseResultDto<DeveloperInfoResultDto> getDeveloperInfo(@RemoteHeader String token);
}
