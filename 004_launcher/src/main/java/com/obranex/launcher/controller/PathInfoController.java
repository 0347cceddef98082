/*
 * Reads and saves the launcher's stored paths for the project, the editor and the mobile game
 * through SqlService, which is injected through the constructor.
 */
package com.obranex.launcher.controller;

import com.alibaba.fastjson.JSONObject;
import com.obranex.launcher.response.BaseResponse;
import com.obranex.launcher.service.SqlService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PathInfoController {

    private static final Logger log = LoggerFactory.getLogger(PathInfoController.class);

    private final SqlService sqlService;

    public PathInfoController(SqlService sqlService) {
        this.sqlService = sqlService;
    }

    @GetMapping("/launcher/path/info/all")
    public BaseResponse<?> getAllPathInfo() {
        return BaseResponse.success(sqlService.getPathInfo());
    }

    @PostMapping("/launcher/path/update")
    public BaseResponse savePathInfo(@RequestBody JSONObject reqBody) {
        // The keys are in snake case, and game_path fills the mobile path. The request fails only
        // when all three keys are absent; with {"editor_path":"D:/e"}, the other two are passed on
        // as null, and the service decides how nulls are stored.
        String projectPath = (String) reqBody.get("project_path");
        String editorPath = (String) reqBody.get("editor_path");
        String mobilePath = (String) reqBody.get("game_path");
        if (projectPath == null && editorPath == null && mobilePath == null) {
            return BaseResponse.fail();
        }
        sqlService.saveOrUpdatePathInfo(projectPath, editorPath, mobilePath);
        return BaseResponse.success();

    }
}
