/*
 * Returns the editor versions the server supports, taken from CommonConfigService and wrapped in a
 * success response.
 */
package com.obranex.launcher.controller;

import com.obranex.launcher.response.BaseResponse;
import com.obranex.launcher.response.ServerEditorVersionResponse;
import com.obranex.launcher.service.CommonConfigService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * CommonConfigController.
 */
@RestController
public class CommonConfigController {

    @Resource
    private CommonConfigService commonConfigService;

    /**
     * 获取服务器支持的编辑器版本.
     * <p>response: json</p>
     */
    @GetMapping("common-conf/api/v1/editor-version/listEditorVersion")
    public BaseResponse<List<ServerEditorVersionResponse>> editorVersions() {
        // The mapped path is the same string as RemoteUrls.EDITOR_LIST, so this endpoint answers
        // under the same relative path as that remote call.
        return BaseResponse.success(commonConfigService.editorVersionList());
    }
}
