/*
 * Gives the web page a small key-value storage kept in the local SQL store through sqlService. GET
 * reads the value for one key, and POST saves a JSON body; both wrap the store's return value as
 * success.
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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class WebStorageController {

    private static final Logger log = LoggerFactory.getLogger(WebStorageController.class);

    private final SqlService sqlService;

    public WebStorageController(SqlService sqlService) {
        this.sqlService = sqlService;
    }

    @GetMapping("web/storage/info")
    public BaseResponse<?> queryStorageKey(@RequestParam("key") String key) {
        return BaseResponse.success(sqlService.getStorageInfo(key));
    }


    @PostMapping("web/storage/info")
    public BaseResponse<?> storage(@RequestBody JSONObject data) {
        // The whole JSON body goes to the store in one call, and whatever the store returns is
        // sent back as data.
        return BaseResponse.success(sqlService.saveWebStorage(data));
    }


}
