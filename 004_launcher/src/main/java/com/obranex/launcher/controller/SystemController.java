/*
 * Exposes two POST endpoints that control the launcher process: one ends the JVM, and one asks the
 * connected launcher window to show itself over the WebSocket. Both return a success response at
 * once and do the real work on another thread, so the HTTP reply is sent before the exit or before
 * the wait for a client.
 */
package com.obranex.launcher.controller;

import com.alibaba.fastjson.JSONObject;
import com.obranex.launcher.response.BaseResponse;
import com.obranex.launcher.service.SqlService;
import com.obranex.launcher.websocket.WebSocketServer;
import com.obranex.lib.smith.utils.Async;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SystemController {

    private static final Logger log = LoggerFactory.getLogger(SystemController.class);

    @Autowired
    private SqlService sqlService;

    @PostMapping("/server/exit")
    public BaseResponse<?> exitServer() {
        // The exit runs on a new thread so this method can return and the success response can be
        // written before System.exit stops the JVM.
        new Thread(() -> System.exit(0)).start();
        return BaseResponse.success();
    }

    @PostMapping("/launcher/show")
    public BaseResponse<?> showLauncher(@RequestBody(required = false) JSONObject body) {
        // Runs on the shared executor so the HTTP caller does not wait through the client poll
        // below, which can last up to 30 seconds.
        Async.ASYNC.execute(() -> {
            JSONObject object = new JSONObject();
            object.put("action", "showWindow");
            if (body != null) {
                // The request body, if present, is sent as a JSON string under data rather than as
                // a nested object.
                object.put("data", body.toJSONString());
            }
            log.info("showLauncher:{}", object.toJSONString());
            int clientNumber = WebSocketServer.getClientNumber();
            long StartTime = System.currentTimeMillis();
            long TIMEOUT = 1000 * 30L;
            // Polls the WebSocket client count every 100 ms until at least one client is connected
            // or 30 000 ms have passed; after a timeout the send is still tried and a failure is
            // only logged.
            while (clientNumber < 1 && (System.currentTimeMillis() - StartTime) < TIMEOUT) {
                try {
                    clientNumber = WebSocketServer.getClientNumber();
                    Thread.sleep(100L);
                } catch (Exception e) {
                    log.warn("showLauncher Exception:", e);
                }
            }
            boolean success = WebSocketServer.sendToOne("launcher", JSONObject.toJSONString(object));
            if (!success) {
                log.error("showLauncher failed");
            }
        });
        return BaseResponse.success();
    }
}
