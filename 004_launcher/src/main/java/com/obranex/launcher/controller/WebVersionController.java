package com.obranex.launcher.controller;

import com.alibaba.fastjson.JSONObject;
import com.obranex.launcher.response.BaseResponse;
import com.obranex.launcher.response.WebVersionCompareResult;
import com.obranex.launcher.service.SqlService;
import com.obranex.launcher.service.WebVersionService;
import com.obranex.launcher.sqlite.WebVersion;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class WebVersionController {

    private static final Logger log = LoggerFactory.getLogger(WebVersionController.class);

    private final SqlService sqlService;

    private final WebVersionService webVersionService;

    public WebVersionController(SqlService sqlService, WebVersionService webVersionService) {
        this.sqlService = sqlService;
        this.webVersionService = webVersionService;
    }


    /***
     * 获取数据库所有web版本
     * @return list
     */
    @GetMapping("web/version/all")
    public BaseResponse<?> getAllWebVersion() {
        List<WebVersion> allWebVersion = sqlService.getAllWebVersion();
        return BaseResponse.success(allWebVersion);
    }

    @GetMapping("web/version/diff")
    public BaseResponse<?> getDiffWebVersion() {
        WebVersionCompareResult result = webVersionService.WebVersionCheck();
        return BaseResponse.success(result);
    }

    @PostMapping("web/version")
    public BaseResponse<?> saveWebVersion(@RequestBody JSONObject webVersion) {
        String webGameVersion = webVersion.getString("webGameVersion");
        String webEditorVersion = webVersion.getString("webEditorVersion");
        boolean saved = webVersionService.saveAllWebVersion(webGameVersion, webEditorVersion);
        return BaseResponse.success(saved);
    }
}
