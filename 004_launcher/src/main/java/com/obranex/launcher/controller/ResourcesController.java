/*
 * Relays launcher calls to remote services under the same relative paths named in RemoteUrls:
 * version distribution, resource download parameters, resource version, editor templates and
 * template game lookup. Most handlers build a small DTO from the request, call
 * RemoteResourceService, RemotePlayerService or RemoteThridService, and wrap the data part of the
 * remote reply in a success BaseResponse.
 */
package com.obranex.launcher.controller;

import com.alibaba.fastjson.JSONObject;
import com.obranex.launcher.constant.RemoteUrls;
import com.obranex.launcher.dto.EditorTemplateDto;
import com.obranex.launcher.dto.EditorTemplateResultDto;
import com.obranex.launcher.dto.LauncherVersionDto;
import com.obranex.launcher.response.LauncherVersionResponse;
import com.obranex.launcher.dto.ResourceVersionResultDto;
import com.obranex.launcher.dto.TemplateGameInfoDto;
import com.obranex.launcher.entity.TokenInfo;
import com.obranex.launcher.remote.RemotePlayerService;
import com.obranex.launcher.remote.RemoteResourceService;
import com.obranex.launcher.request.ResourceOssRequest;
import com.obranex.launcher.response.BaseResponse;
import com.obranex.launcher.response.ResourceOssResponse;
import com.obranex.launcher.service.RemoteThridService;
import com.obranex.launcher.service.SqlService;

import java.util.Optional;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 请求统一API.
 */
@RestController
public class ResourcesController {

    @Resource
    private RemoteResourceService remoteResourceService;

    @Resource
    private SqlService sqlService;

    @Resource
    private RemotePlayerService remotePlayerService;

    @Resource
    private RemoteThridService remoteThridService;

    /**
     * 获取更新
     */
    @PostMapping(RemoteUrls.VERSION_DISTRIBUTE)
    public BaseResponse<LauncherVersionResponse> getVersionDistribute(@RequestBody JSONObject body) {
        // Only bizName is taken from the body, and all other fields are ignored. Just the data
        // part of the remote response is kept, and the reply is always a success carrying that
        // data.
        return BaseResponse.success(remoteResourceService.launcherVersion(LauncherVersionDto.builder().bizName(body.getString("bizName")).build()).getData());
    }

    @GetMapping(RemoteUrls.RESOURCE_OSS)
    public ResourceOssResponse getResourceOss(ResourceOssRequest request) {
        // Returns the remote response object as it is, without the BaseResponse wrapper the other
        // handlers use.
        return remoteThridService.resourceOss(request);
    }

    @GetMapping(RemoteUrls.RESOURCE_VERSION)
    public BaseResponse<ResourceVersionResultDto> getResourceVersion(@RequestParam("name") String resourceName) {
        // A null result from the remote lookup becomes a fail response rather than a success with
        // null data.
        return Optional.ofNullable(remoteResourceService.getResourceVersion(resourceName))
                .map(BaseResponse::success)
                .orElseGet(BaseResponse::fail);
    }

    @PostMapping(RemoteUrls.EDITOR_TEMPLATES)
    public BaseResponse<EditorTemplateResultDto> getEditorTemplates(@RequestBody JSONObject body) {
        // The body field start feeds lastId; getInteger yields null when start or size is missing,
        // so those DTO fields stay null.
        EditorTemplateDto dto = EditorTemplateDto.builder().editorVersion(body.getString("editorVersion"))
                .lastId(body.getInteger("start"))
                .size(body.getInteger("size")).build();
        return BaseResponse.success(remoteResourceService.editorTemplates(dto).getData());
    }

    @GetMapping(RemoteUrls.TEMPLATE_GAME)
    public BaseResponse<TemplateGameInfoDto> getTemplateGame(@RequestParam("mgsGameId") String mgsGameId, @RequestParam("mwEngineVersion") String mwEngineVersion) {
        // Uses the stored token of the "player" entry for the remote call and passes the literal
        // "w" unchanged.
        TokenInfo tokenInfo = sqlService.getTokenInfo("player");
        return BaseResponse.success(remotePlayerService.templateGame(mgsGameId, mwEngineVersion, "w", tokenInfo.token).getData());
    }

}
