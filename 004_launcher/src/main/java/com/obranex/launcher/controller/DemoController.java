/*
 * Two sample endpoints that greet a name and return a fastjson object with statusCode 200 and the
 * greeting in data.
 */
package com.obranex.launcher.controller;

import com.alibaba.fastjson.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Demo.
 */
@RestController
public class DemoController {

    private static final Logger log = LoggerFactory.getLogger(DemoController.class);

    @GetMapping("/hello")
    public JSONObject hello(@RequestParam(value = "name", defaultValue = "World") String name) {
        // Logs the name at info level and the JVM working directory at warn level.
        log.info(name);
        log.warn(System.getProperty("user.dir"));
        // The 200 is only a field in the body; it does not set the HTTP status.
        return new JSONObject()
                .fluentPut("statusCode", 200)
                .fluentPut("data", String.format("Hello %s!", name));
    }

    @PostMapping("hi")
    public JSONObject hi(@RequestBody JSONObject body) {
        // A missing name key gives null, so the reply reads "Hello null!".
        String name = body.getString("name");
        return new JSONObject()
                .fluentPut("statusCode", 200)
                .fluentPut("data", String.format("Hello %s!", name));
    }

}
