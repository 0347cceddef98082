/*
 * HTTP endpoints for the local launcher. Create, read, delete and latest-version lookup for
 * launcher entries go to LauncherInfoService; path and game-argument storage go to SqlService;
 * process launches go to CmdService. Opening a mobile game first probes a lock file under the game
 * root through lockFile, and opening an editor project first checks that the path is known to
 * SqlService. The controller also broadcasts a JSON message to WebSocket clients and answers a
 * ping.
 */
package com.obranex.launcher.controller;

import com.alibaba.fastjson.JSONObject;
import com.obranex.launcher.request.LauncherInfoRequest;
import com.obranex.launcher.response.BaseResponse;
import com.obranex.launcher.response.LauncherInfoResponse;
import com.obranex.launcher.service.CmdService;
import com.obranex.launcher.service.LauncherInfoService;
import com.obranex.launcher.service.SqlService;
import com.obranex.launcher.websocket.WebSocketServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class LauncherController {
    private final static Logger log = LoggerFactory.getLogger(LauncherController.class);

    @Resource
    private SqlService sqlService;

    @Resource
    private CmdService cmdService;

    @Resource
    private LauncherInfoService launcherInfoService;

    @PostMapping("/launcher/info")
    public BaseResponse<LauncherInfoResponse> saveLauncherInfo(@RequestBody LauncherInfoRequest request) {
        return BaseResponse.success(launcherInfoService.saveOrUpdate(request));
    }

    /**
     * Makes the same service call as GET /launcher/info; the query parameters bind to
     * LauncherInfoRequest without a body.
     */
    @GetMapping("/v1/launcher/info")
    public BaseResponse<LauncherInfoResponse> launcherInfo(LauncherInfoRequest request) {
        return BaseResponse.success(launcherInfoService.get(request));
    }


    @GetMapping("/launcher/info")
    public BaseResponse<LauncherInfoResponse> getLauncherInfo(LauncherInfoRequest request) {
        return BaseResponse.success(launcherInfoService.get(request));
    }

    @GetMapping("/launcher/info/all")
    public BaseResponse<List<LauncherInfoResponse>> getAllLauncherInfo(LauncherInfoRequest request) {
        return BaseResponse.success(launcherInfoService.list(request));
    }

    @PostMapping("/launcher/delete/info")
    public BaseResponse<List<LauncherInfoResponse>> deleteLauncherEntry(@RequestBody LauncherInfoRequest request) {
        return BaseResponse.success(launcherInfoService.delete(request));
    }

    @PostMapping("/launcher/latest/version")
    public BaseResponse<LauncherInfoResponse> latestVersion(@RequestBody LauncherInfoRequest request) {
        return BaseResponse.success(launcherInfoService.lastVersion(request));
    }

    @PostMapping("/launcher/editor/project/open")
    public BaseResponse<?> openLauncherEditLocalProj(@RequestBody JSONObject reqBody) {
        // Both values are cast to String, so they must be JSON strings, and a number or object
        // fails the cast. The path must already be stored through SqlService, or the call fails
        // without launching.
        String path = (String) reqBody.get("path");
        String projectPath = (String) reqBody.get("projectPath");
        if (!sqlService.pathExist(path)) {
            return BaseResponse.fail();
        }
        cmdService.openEditProj(path, projectPath);
        return BaseResponse.success();
    }

    @PostMapping("/launcher/mobile/game/open")
    public BaseResponse<?> openLauncherMobileProj(@RequestBody JSONObject reqBody) {
        String path = (String) reqBody.get("path");
        String args = (String) reqBody.get("args");
        // A false result from lockFile means another process holds the lock or the probe threw,
        // and in both cases nothing is launched. After that, the boolean from openMobileGame
        // decides between success and fail.
        if (!lockFile(path)) {
            log.info("lockFile err!");
            return BaseResponse.fail();
        }
        return cmdService.openMobileGame(path, args) ? BaseResponse.success() : BaseResponse.fail();
    }

    @PostMapping("/launcher/game/args")
    public BaseResponse<?> updateOrSaveGameArgs(@RequestBody JSONObject reqBody) {
        String userId = reqBody.getString("userId");
        String mgsGameId = reqBody.getString("mgsGameId");
        String args = reqBody.getString("args");
        // getString converts non-string values instead of rejecting them; the service decides
        // whether to insert or update.
        sqlService.saveOrUpdateGamesArgs(userId, mgsGameId, args);
        return BaseResponse.success();
    }

    @GetMapping("/launcher/get/track/data")
    public BaseResponse<?> getTrackData(@RequestParam("type") String type) {
        // Returns only the value field of the stored track record for the given type.
        return BaseResponse.success(sqlService.getOneTrackBodyData(type).value);
    }

    @PostMapping("/launcher/send/message")
    public BaseResponse<?> sendMessage(@RequestBody JSONObject message) {
        // The body is serialized again to a JSON string and passed to the static WebSocket sender
        // for all sessions.
        WebSocketServer.sendAllMessage(JSONObject.toJSONString(message));
        return BaseResponse.success();
    }

    @GetMapping("/ping")
    public BaseResponse<?> pin() {
        return BaseResponse.success();
    }

    /**
     * Probes rootPath/MetaWorldSaved/Saved/launcher.lock with a non-blocking tryLock. If the Saved
     * directory is missing, it returns true without creating anything; otherwise opening in "rw"
     * mode creates the file when absent. A null lock means another process holds it, so the result
     * is false, and any exception, including a lock already held in this JVM, also gives false.
     * The finally block releases the lock and closes the channel, so the result only reflects that
     * moment.
     */
    public boolean lockFile(String rootPath) {
        String LOCK_FILE = "MetaWorldSaved/Saved/launcher.lock";
        FileLock lock = null;
        FileChannel channel = null;
        try {
            File file = new File(rootPath, LOCK_FILE);
            File lockDir = file.getParentFile();
            if (!lockDir.exists()) {
                return true;
            }
            channel = new RandomAccessFile(file, "rw").getChannel();
            lock = channel.tryLock();
            if (lock == null) {
                log.info("Mobile is already running.");
                return false;
            }
            log.info("Starting mobile game...");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
