/*
 * Stores and reads key-value track data in the local SQL store through sqlService, with the type
 * string as the key.
 */
package com.obranex.launcher.controller;

import com.alibaba.fastjson.JSONObject;
import com.obranex.launcher.response.BaseResponse;
import com.obranex.launcher.service.SqlService;
import com.obranex.launcher.sqlite.TrackBodyData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TrackDataController {

    private static final Logger log = LoggerFactory.getLogger(TrackDataController.class);

    private final SqlService sqlService;

    public TrackDataController(SqlService sqlService) {
        this.sqlService = sqlService;
    }

    @PostMapping("/track/data/save")
    public BaseResponse<?> saveTrackData(@RequestBody JSONObject body) {
        log.info("saveTrackData body = {}", JSONObject.toJSONString(body));
        // Each top-level key of the body becomes its own record, with the key as the type and the
        // value read as a string. An empty body saves nothing and still returns success.
        for (String key : body.keySet()) {
            String value = body.getString(key);
            TrackBodyData data = new TrackBodyData(key, value);
            sqlService.SaveOrUpdateTrackBodyData(data);
        }
        return BaseResponse.success();
    }

    @GetMapping("/track/data/get")
    public BaseResponse<?> getTrackData(@RequestParam("type") String type) {
        // Returns whatever the store gives for that type, wrapped as success without checking for
        // a missing record.
        return BaseResponse.success(sqlService.getOneTrackBodyData(type));
    }
}
