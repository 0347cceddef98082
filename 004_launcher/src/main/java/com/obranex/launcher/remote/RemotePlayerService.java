package com.obranex.launcher.remote;

import com.obranex.launcher.annotation.RemoteClient;
import com.obranex.launcher.annotation.RemoteHeader;
import com.obranex.launcher.annotation.RemoteParam;
import com.obranex.launcher.annotation.RemoteRequestLine;
import com.obranex.launcher.dto.BaseResultDto;
import com.obranex.launcher.dto.TemplateGameInfoDto;

import org.springframework.http.HttpMethod;

/**
 * @Description: 游玩器服务
 */
@RemoteClient(key = "player")
public interface RemotePlayerService {

    /**
     * 获取模版游戏信息
     *
     * @param gameId
     * @param engineVersion
     * @param os
     * @param token
     * @return
     */
    @RemoteRequestLine(url = "gameServer/scene/tempGame", method = HttpMethod.GET)
    BaseResultDto<TemplateGameInfoDto> templateGame(@RemoteParam(name = "crGameId") String gameId, @RemoteHeader(name = "metaverseEngineVersion") String engineVersion, @RemoteHeader(name = "iosAndroid") String os, @RemoteHeader(name = "token") String token);
}
