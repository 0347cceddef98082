/*
 * Reports and saves the versions of the web game and the web editor. Listing reads all stored
 * versions through sqlService, while the diff check and the save go through webVersionService.
 */
package com.obranex.launcher.controller;

import com.alibaba.fastjson.JSONObject;
import com.obranex.launcher.response.BaseResponse;
import com.obranex.launcher.service.SqlService;
import com.obranex.launcher.service.WebVersionService;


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
        return BaseResponse.success(sqlService.getAllWebVersion());
    }

    @GetMapping("web/version/diff")
    public BaseResponse<?> getDiffWebVersion() {
        // Returns the service's version check result as success data, whatever it contains.
        return BaseResponse.success(webVersionService.WebVersionCheck());
    }

    @PostMapping("web/version")
    public BaseResponse<?> saveWebVersion(@RequestBody JSONObject webVersion) {
        // Only the webGameVersion and webEditorVersion fields are read. A missing field is passed
        // on as null, and any other fields in the body are ignored.
        String webGameVersion = webVersion.getString("webGameVersion");
        String webEditorVersion = webVersion.getString("webEditorVersion");
        return BaseResponse.success(webVersionService.saveAllWebVersion(webGameVersion, webEditorVersion));
    }
}
