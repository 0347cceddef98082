/*
 * Runs a WebSocket endpoint at `/communication/{userId}` that records each connection under its
 * path userId in one shared static map, and acts only on messages from the connection named
 * "game". Those messages are parsed into `GameMsg` and dispatched by action. `InvokeFeature` calls
 * player-backend HTTP endpoints with the stored "player" token. `ue.action.game.feature` opens a
 * browser or runs file operations kept inside the stored local game directory. Each handler
 * returns a `JSONObject`, which is wrapped with the request's `messageId` and sent back to the
 * "game" connection. The static send helpers let other code push text to one user, to the game or
 * to every open session.
 */
package com.obranex.launcher.websocket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obranex.launcher.entity.TokenInfo;
import com.obranex.launcher.service.CmdTools;
import com.obranex.launcher.service.EnvService;
import com.obranex.launcher.service.SqlService;
import com.obranex.launcher.sqlite.GamesArgs;
import com.obranex.lib.smith.net.Request;
import com.obranex.lib.smith.net.Response;
import com.obranex.lib.smith.net.annotations.RequestBody;
import com.obranex.lib.smith.net.annotations.RequestHeader;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestUrl;
import com.obranex.lib.smith.utils.VarOp;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring creates this class as a bean, but the WebSocket container makes a new instance for each
 * connection. Per-connection state therefore lives in instance fields, and the shared services
 * live in static ones.
 */
@Component
@ServerEndpoint("/communication/{userId}")
public class WebSocketServer {
    static private final Logger log = LoggerFactory.getLogger(WebSocketServer.class);
    static private EnvService envService;
    static private SqlService sqlService;
    static private String DOMAIN;

    /**
     * Setter injection writes into a static field so that container-created endpoint instances,
     * which Spring never injects, can still reach the service. `DOMAIN` is read here at the same
     * time and becomes the prefix of every backend URL built in `updateAppearance` and
     * `updateUserProfile`.
     */
    @Autowired
    public void setEnvService(EnvService envService) {
        WebSocketServer.envService = envService;
        DOMAIN = envService.getValue("player");
    }

    @Autowired
    public void setSqlService(SqlService sqlService) {
        WebSocketServer.sqlService = sqlService;
    }

    /**
     * Maps the userId path segment to its live endpoint, and is shared by all connections. The key
     * "game" is the one that `onMessage` and `sendToGame` single out.
     */
    private static final ConcurrentHashMap<String, WebSocketServer> webSocketMap = new ConcurrentHashMap<>();
    private Session session;
    private String userId = "";
    private final String openId = "";

    @OnOpen
    public void onOpen(Session session, @PathParam("userId") String userId) {
        this.session = session;
        this.userId = userId;
        // `put` replaces any earlier endpoint under the same userId, so the newest connection
        // wins. The older one stays open but can no longer be reached through the map.
        webSocketMap.put(userId,this);
        log.info("new user online\uff1a" + userId);
        log.info("number in connections: {}", webSocketMap.size());
    }

    @OnClose
    public void onClose() {
        // Returns early when this userId is no longer registered, for example after a newer
        // connection took the key and then closed.
        if (!webSocketMap.containsKey(userId)) {
            return;
        }

        log.info("user {} exit", userId);
        // The two-argument `remove` deletes the entry only while it still points at this instance.
        // Closing an older, replaced connection therefore does not unregister a newer one that
        // uses the same userId.
        webSocketMap.remove(this.userId, this);
    }

    @OnMessage
    public void onMessage(String message, Session session) throws IOException {
        log.info("user info\uff1a" + userId + ", message\uff1a " + message);
        // Messages from any userId other than "game" are only logged, never parsed or answered.
        if(userId.equals("game")) {
            GameMsg msg = JSON.parseObject(message, GameMsg.class);
            handleGameMsg(msg);
        }
    }

    /**
     * Routes by action. An action that matches neither case gets no reply, and a null action makes
     * the String switch throw `NullPointerException`.
     */
    public void handleGameMsg(GameMsg msg) {
        String action = msg.action;
        switch (action) {
            case "InvokeFeature":
                InvokeFeatureMsg(msg);
                break;
            case "ue.action.game.feature":
                HandleGameFeature(msg);
                break;
        }
    }

    /**
     * Every feature gets a reply, including `jump_web` and unknown feature names, which both send
     * an empty params object. The reply repeats the feature name and the incoming `messageId`, so
     * the game can pair it with its request.
     */
    private void HandleGameFeature(GameMsg msg) {
        String featureName = msg.data.feature;
        // `params` arrives as a JSON string inside the message and is parsed here into the object
        // that each handler reads its arguments from.
        JSONObject params = JSON.parseObject(msg.data.params);
        JSONObject resultParams = new JSONObject();
        switch (featureName) {
            case "jump_web":
                JumpWeb(params);
                break;
            case "fileSysCreate":
                resultParams = FileSysCreate(params);
                break;
            case "fileSysWrite":
                resultParams = FileSysWrite(params);
                break;
            case "fileSysRead":
                resultParams = FileSysRead(params);
                break;
            case "fileSysDelete":
                resultParams = FileSysDelete(params);
                break;
            case "fileSysList":
                resultParams = FileSysList(params);
                break;
            case "fileSysAttr":
                resultParams = FileSysAttr(params);
                break;
            case "local_game_config":
                resultParams = LocalGameConfig(params);
                break;

        }
        // Copied into a final local because the lambda below can only capture effectively final
        // variables, and `resultParams` is reassigned in the switch.
        JSONObject finalResultParams = resultParams;
        JSONObject innerData = VarOp.apply(new JSONObject(), data -> {
            data.put("feature", featureName);
            data.put("params", finalResultParams);
        });

        JSONObject returnMsg = VarOp.apply(new JSONObject(), data -> {
            // The reply uses its own result action instead of repeating `ue.action.game.feature`,
            // unlike `InvokeFeatureMsg`, which repeats the request's action.
            data.put("action", "bridge.action.game.feature.result");
            data.put("messageId", msg.messageId);
            data.put("data", innerData);
        });

        sendToGame(returnMsg.toString());
    }

    /**
     * Opens the URL in the user's browser after checking its scheme and tagging it with
     * `source=mw`. It returns quietly on an empty url and logs instead of throwing on any failure,
     * so the caller still sends its reply.
     */
    public void JumpWeb(JSONObject params) {
        String url = params.getString("url");
        if (StringUtils.isEmpty(url)) {
            return;
        }

        String osName = System.getProperty("os.name", "");
        try {
            URL urlObj = new URL(url);
            String protocol = urlObj.getProtocol();
            // Only http and https pass; a `file:` or custom scheme is logged and ignored. A string
            // with no valid scheme makes `new URL` throw `MalformedURLException`, which the catch
            // below handles.
            if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
                log.warn("jump web unsupported scheme: {}", protocol);
                return;
            }
            if (urlObj.getQuery() != null) {
                url = urlObj + "&source=mw";
            } else {
                url = urlObj + "?source=mw";
            }

            if (osName.startsWith("Windows")){
                // On Windows the URL goes to the `url.dll` protocol handler as part of one command
                // string.
                CmdTools.call("rundll32 url.dll,FileProtocolHandler " + url, false);
            } else {
                if (osName.startsWith("Mac OS")) {
                    // Loaded by reflection so that nothing is needed at compile time. If the class
                    // is absent, the `ClassNotFoundException` lands in the catch below.
                    Class<?> fileMgr = Class.forName("com.apple.eio.FileManager");
                    Method openURL = fileMgr.getDeclaredMethod("openURL", String.class);
                    openURL.invoke(null, url);
                }
                else { //assume Unix or Linux
                    String[] browsers = {"firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
                    String browser = null;
                    // Probes each candidate with `which` and stops at the first one that exits
                    // with 0, so the array order sets the preference.
                    for (String s : browsers) {
                        if (CmdTools.call(new String[]{"which", s}, false) == 0) {
                            browser = s;
                            break;
                        }
                    }
                    // Caught below like every other failure, so a machine without any listed
                    // browser only gets a log entry.
                    if (browser == null) throw new RuntimeException("failed to find available web browser");
                    CmdTools.call(new String[]{browser, url}, false);
                }
            }
        } catch (Exception e) {
            log.error("jump web error", e);
        }
    }

    /**
     * Joins the parts under `localGamePath` and normalises away `.` and `..` segments, then
     * rejects the result unless it still lies inside that directory. Example: base `/games/g` with
     * parts `saves` and `../../etc` normalises to `/games/etc`, which is not under `/games/g`, so
     * an `IOException` is thrown. `Path.startsWith` compares whole name elements, so `/games/gx`
     * does not count as inside `/games/g`.
     */
    private static File resolveInGamePath(String localGamePath, String... parts) throws IOException {
        Path base = Paths.get(localGamePath).toAbsolutePath().normalize();
        Path target = Paths.get(localGamePath, parts).toAbsolutePath().normalize();
        if (!target.startsWith(base)) {
            throw new IOException("path is outside the local game directory");
        }
        return target.toFile();
    }

    /**
     * Creates an empty file at `fileDir/fileName` under the stored game path. The reply is
     * success, or failed with `failedType` "exists" when something is already there, or "other"
     * with the exception message when resolving or creating fails.
     */
    private JSONObject FileSysCreate(JSONObject params) {
        //get config from params
        //"{\"fileDir\":\"111\",\"fileName\":\"11.txt\"}"
        String path = params.getString("fileDir");
        String fileName = params.getString("fileName");

        //get info from database
        GamesArgs gamesArgs = sqlService.getGamesArgs();
        JSONObject args = JSONObject.parseObject(gamesArgs.args);
        String localGamePath = args.getString("localgamepath");
        log.info("localgamepath: {}", localGamePath);

        //check file exists
        String result = "failed";
        String failedType = "";
        String failedMsg = "";
        try {
            File file = resolveInGamePath(localGamePath, path, fileName);
            // An existing directory at the path also counts as existing and is reported as
            // "exists".
            if (!file.exists()) {
                FileUtils.touch(file);
                result = "success";
            }
            else {
                failedType = "exists";
                failedMsg = "文件已经存在";
            }
        }catch (IOException e) {
            log.info("FileSysCreate error: ", e);
            failedType = "other";
            failedMsg = e.getMessage();
        }

        //send msg to game
        return new JSONObject()
                .fluentPut("result", result)
                .fluentPut("failedType", failedType)
                .fluentPut("failedMsg", failedMsg);
    }

    /**
     * Replaces the whole content of an existing file with the given text, written as UTF-8. It
     * never creates files, so a missing target yields `failedType` "notFound" and the file must
     * first be made with fileSysCreate.
     */
    private JSONObject FileSysWrite(JSONObject params) {
        //get config from params
        String path = params.getString("fileDir");
        String fileName = params.getString("fileName");
        String content = params.getString("content");

        //get info from database
        GamesArgs gamesArgs = sqlService.getGamesArgs();
        JSONObject args = JSONObject.parseObject(gamesArgs.args);
        String localGamePath = args.getString("localgamepath");
        log.info("localgamepath: {}", localGamePath);

        //check file exists
        String result = "failed";
        String failedType = "";
        String failedMsg = "";
        try {
            File file = resolveInGamePath(localGamePath, path, fileName);
            // `exists` is also true for a directory; the write then fails with an `IOException`,
            // which is reported as "other".
            if (file.exists()) {
                FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
                result = "success";
            } else {
                failedType = "notFound";
                failedMsg = "文件不存在";
            }
        } catch (IOException e) {
            log.warn("FileSysWrite error: ", e);
            failedType = "other";
            failedMsg = e.getMessage();
        }

        //send msg to game
        return new JSONObject()
                .fluentPut("result", result)
                .fluentPut("failedType", failedType)
                .fluentPut("failedMsg", failedMsg);
    }

    /**
     * Returns the whole file as one UTF-8 string in `content`. `content` stays empty on every
     * failure, so only `result` tells a failure apart from an empty file.
     */
    public JSONObject FileSysRead(JSONObject params) {
        //get config from params
        String path = params.getString("fileDir");
        String fileName = params.getString("fileName");

        //get info from database
        GamesArgs gamesArgs = sqlService.getGamesArgs();
        JSONObject args = JSONObject.parseObject(gamesArgs.args);
        String localGamePath = args.getString("localgamepath");
        log.info("FileSysRead localgamepath: {}", localGamePath);

        //check file exists
        String result = "failed";
        String failedType = "";
        String failedMsg = "";
        String content = "";
        try {
            File file = resolveInGamePath(localGamePath, path, fileName);
            if (file.exists()) {
                // A directory at the path passes the `exists` check, but reading it throws an
                // `IOException`, which is reported as "other".
                content = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
                result = "success";
            } else {
                failedType = "notFound";
                failedMsg = "文件不存在";
            }
        } catch (IOException e) {
            log.warn("FileSysRead error: ", e);
            failedType = "other";
            failedMsg = e.getMessage();
        }

        //send msg to game
        return new JSONObject()
                .fluentPut("result", result)
                .fluentPut("failedType", failedType)
                .fluentPut("failedMsg", failedMsg)
                .fluentPut("content", content);
    }

    /**
     * Deletes the target if it exists. For a directory, `forceDelete` removes it together with
     * everything below it, and a failed deletion is reported as "other".
     */
    private JSONObject FileSysDelete(JSONObject params) {
        //get config from params
        String path = params.getString("fileDir");
        String fileName = params.getString("fileName");

        //get info from database
        GamesArgs gamesArgs = sqlService.getGamesArgs();
        JSONObject args = JSONObject.parseObject(gamesArgs.args);
        String localGamePath = args.getString("localgamepath");
        log.info("localgamepath: {}", localGamePath);

        //check file exists
        String result = "failed";
        String failedType = "";
        String failedMsg = "";
        try {
            File file = resolveInGamePath(localGamePath, path, fileName);
            if (file.exists()) {
                FileUtils.forceDelete(file);
                result = "success";
            } else {
                failedType = "notFound";
                failedMsg = "文件不存在";
            }
        } catch (IOException e) {
            log.warn("FileSysDelete error: ", e);
            failedType = "other";
            failedMsg = e.getMessage();
        }

        //send msg to game
        return new JSONObject()
                .fluentPut("result", result)
                .fluentPut("failedType", failedType)
                .fluentPut("failedMsg", failedMsg);
    }

    /**
     * Reports whether the target exists, its size and its kind. On "notFound" or an error, every
     * attribute keeps its default: `fileExists` false, `fileLength` 0, and `isDir` and `isFile`
     * false. `File.length` is unspecified for directories, so `fileLength` means something only
     * when `isFile` is true.
     */
    private JSONObject FileSysAttr(JSONObject params) {
        //get config from params
        String path = params.getString("fileDir");
        String fileName = params.getString("fileName");

        //get info from database
        GamesArgs gamesArgs = sqlService.getGamesArgs();
        JSONObject args = JSONObject.parseObject(gamesArgs.args);
        String localGamePath = args.getString("localgamepath");
        log.info("localgamepath: {}", localGamePath);

        //check file exists
        String result = "failed";
        String failedType = "";
        String failedMsg = "";
        long fileLength = 0;
        boolean isDirectory = false;
        boolean isFile = false;
        boolean fileExists = false;

        try {
            File file = resolveInGamePath(localGamePath, path, fileName);
            if (file.exists()) {
                result = "success";
                fileLength = file.length();
                fileExists = true;
                isDirectory = file.isDirectory();
                isFile = file.isFile();
            } else {
                failedType = "notFound";
                failedMsg = "文件不存在";
            }
        } catch (IOException e) {
            log.warn("FileSysAttr error: ", e);
            failedType = "other";
            failedMsg = e.getMessage();
        }


        return new JSONObject()
                .fluentPut("result", result)
                .fluentPut("failedType", failedType)
                .fluentPut("fileExists", fileExists)
                .fluentPut("fileLength", fileLength)
                .fluentPut("isDir", isDirectory)
                .fluentPut("isFile", isFile)
                .fluentPut("failedMsg", failedMsg);
    }

    /**
     * Lists the direct entries of `fileDir` (`fileName` is ignored) as objects with name and type:
     * type 1 for a regular file and 0 for anything else, such as a subdirectory. Unlike the other
     * handlers it catches every `Exception`, so runtime failures also become "other".
     */
    private JSONObject FileSysList(JSONObject params) {
        // {"fileDir":"C:\\dev","fileName":null}
        String path = params.getString("fileDir");

        //get info from database
        GamesArgs gamesArgs = sqlService.getGamesArgs();
        JSONObject args = JSONObject.parseObject(gamesArgs.args);
        String localGamePath = args.getString("localgamepath");
        log.info("FileSysList localgamepath: {}", localGamePath);

        //check file exists
        String result = "failed";
        String failedType = "";
        String failedMsg = "";
        JSONArray list = new JSONArray();
        try {
            File file = resolveInGamePath(localGamePath, path);
            if (file.exists()) {
                // `list` returns null when the path is not a directory or cannot be read. The
                // reply is then success with an empty list.
                String[] fileNames = file.list();
                if (fileNames != null) {
                    for(String fileName : fileNames) {
                        //type 1 if file
                        File child = Paths.get(localGamePath, path, fileName).toFile();
                        JSONObject fileObj = VarOp.apply(new JSONObject(), data -> {
                            data.put("name", fileName);
                            data.put("type", child.isFile() ? 1 : 0);
                        });
                        list.add(fileObj);
                    }
                }
                result = "success";
            }
            else {
                failedType = "notFound";
                failedMsg = "目录不存在";
            }
        } catch (Exception e) {
            log.warn("FileSysList error: ", e);
            failedType = "other";
            failedMsg = e.getMessage();
        }

        return new JSONObject()
                .fluentPut("result", result)
                .fluentPut("failedType", failedType)
                .fluentPut("failedMsg", failedMsg)
                .fluentPut("list", list);
    }

    /**
     * Reads `editor_config_json.txt` directly under the game path and returns its parsed JSON as
     * `data`. `code` is 200 on success, 1002 when the file is absent and 1000 on an I/O error, and
     * `errMsg` is empty only on success. `params` is not used.
     */
    private JSONObject LocalGameConfig(JSONObject params) {
        //get info from database
        GamesArgs gamesArgs = sqlService.getGamesArgs();
        JSONObject args = JSONObject.parseObject(gamesArgs.args);
        String localGamePath = args.getString("localgamepath");
        log.info("LocalGameConfig localgamepath: {}", localGamePath);

        String result = "failed";
        int code = 200;
        String errMsg = "";
        JSONObject content = new JSONObject();

        //check file exists
        try {
            File file = new File(localGamePath, "editor_config_json.txt");
            if (file.exists()) {
                String fileContent = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
                content = JSONObject.parseObject(fileContent);
            } else {
                code = 1002;
                errMsg = "editor_config_json.txt not exists";
            }
        } catch (IOException e) {
            code = 1000;
            errMsg = e.getMessage();
            log.warn("LocalGameConfig error: ", e);
        }
        return new JSONObject()
                .fluentPut("code", code)
                .fluentPut("errMsg", errMsg)
                .fluentPut("data", content);
    }

    /**
     * Handles profile-related requests chosen by `apitype`. The reply repeats the request's action
     * and `messageId`, and an unknown `apitype` is answered with `data` null.
     */
    private void InvokeFeatureMsg(GameMsg msg) {
        String apiType = msg.data.apitype;
        JSONObject returnData = null;
        switch (apiType) {
            case "imageModify":
                returnData = ImageModify(msg);
                break;
            case "editProfile":
                returnData = EditProfile(msg);
                break;
        }
        JSONObject finalReturnData = returnData;
        JSONObject returnMsg = VarOp.apply(new JSONObject(), data -> {
            data.put("action", msg.action);
            data.put("messageId", msg.messageId);
            data.put("data", finalReturnData);
        });
        sendToGame(returnMsg.toString());
    }

    /**
     * Sends the `wholeBodyImage` value from the `mgsdata` JSON to the appearance endpoint with the
     * stored player token. `bsuccess` carries that call's outcome, while `mgsdata` in the reply is
     * always the string "true".
     */
    public JSONObject ImageModify(GameMsg msg) {
        JSONObject msgDataObj = JSON.parseObject(msg.data.mgsdata);

        TokenInfo gameToken = sqlService.getTokenInfo("player");
        String token = gameToken.token;

        String wholeBodyImage = (String)msgDataObj.get("wholeBodyImage");
        //request player-side backend service
        JSONObject reqObj = VarOp.apply(new JSONObject(), data -> {
            data.put("wholeBodyImage", wholeBodyImage);
        });
        Boolean updateWholeBodyRes = updateAppearance(reqObj, token);

        //assemble return message to game-side
        return VarOp.apply(new JSONObject(), data -> {
            data.put("bsuccess", updateWholeBodyRes);
            data.put("apitype", msg.data.apitype);
            data.put("mgsdata", "true");
        });
    }

    /**
     * Sends the avatar as `headImage` to the appearance endpoint, then separately to the profile
     * edit endpoint with the stored `gameId`. Only the appearance call decides `bsuccess`; the
     * result of the profile call is discarded. The reply's `mgsdata` is a JSON string that returns
     * avatar, gender, nickname and birth as received, plus the stored `openId`.
     */
    public JSONObject EditProfile(GameMsg msg) {
        JSONObject msgDataObj = JSON.parseObject(msg.data.mgsdata);

        TokenInfo gameToken = sqlService.getTokenInfo("player");
        String token = gameToken.token;

        String avatar = (String) msgDataObj.get("avatar");
        //request player-side backend service
        JSONObject reqObj = VarOp.apply(new JSONObject(), data -> {
            data.put("headImage", avatar);
        });
        Boolean updateHeadImg = updateAppearance(reqObj, token);

        // `getInteger` accepts a number or a numeric string, so "1" becomes 1; an absent gender
        // gives null.
        Integer gender = msgDataObj.getInteger("gender");
        String nickname = (String) msgDataObj.get("nickname");
        String birth = (String) msgDataObj.get("birth");

        //get info from database
        GamesArgs gameArgs = sqlService.getGamesArgs();
        // This local shadows the `openId` field, which is always empty.
        String openId = gameArgs.openId;
        String gameId = gameArgs.gameId;

        //request player-side backend service
        updateUserProfile(avatar, token, gameId);

        //assemble return message to game-side
        JSONObject returnMsgDataObj = VarOp.apply(new JSONObject(), data -> {
            data.put("avatar", avatar);
            data.put("gender", gender);
            data.put("birth", birth);
            data.put("nickname", nickname);
            data.put("openId", openId);
        });

        return VarOp.apply(new JSONObject(), data -> {
            data.put("bsuccess", updateHeadImg);
            data.put("apitype", msg.data.apitype);
            data.put("mgsdata", returnMsgDataObj.toString());
        });
    }

    /**
     * POSTs `reqObj` as JSON to `DOMAIN/user/gsom/appearance/modify` and returns true only when
     * the response parses and its `code` is the integer 200. Cases: `{"code":200}` gives true.
     * `{"code":"200"}` fails the Integer cast, and `{}` unboxes null during the comparison; both
     * are caught and return false.
     */
    public Boolean updateAppearance(JSONObject reqObj, String token) {
        String uri = String.format("%s/user/gsom/appearance/modify", DOMAIN);

        // The local class describes the request through annotated fields that capture `uri`,
        // `reqObj` and `token`. The same token is sent in both the `token` and `Authorization`
        // headers.
        @RequestMethod(RequestMethod.Type.POST)
        class Req extends Request {
            @RequestUrl
            public final String url = uri;
            @RequestBody
            public final String body = JSONObject.toJSONString(reqObj);
            @RequestHeader("Content-Type")
            public final String contentType = "application/json;charset=utf-8";
            @RequestHeader("token")
            public final String gameToken = token;
            @RequestHeader("Authorization")
            public final String authorization = token;
        }

        // `execute` sits outside the try, so an exception it throws reaches the caller instead of
        // becoming false.
        Response resp =new Req().execute();

        try {
            JSONObject responseJsonObj = resp.body().toJson();
            Integer code = (Integer) responseJsonObj.get("code");
            log.info("uri {} response: {}", uri, responseJsonObj);
            return code == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same request shape as `updateAppearance`, but sent to `DOMAIN/mgs/user/profile/edit` with
     * body `{avatar, gameId}` and an extra fixed `self_package_name` header. Success again means
     * `code` equals the integer 200.
     */
    public Boolean updateUserProfile(String avatar, String token, String gameId) {
        String uri = String.format("%s/mgs/user/profile/edit", DOMAIN);

        //request player-side backend service
        JSONObject reqObj = VarOp.apply(new JSONObject(), data -> {
            data.put("avatar", avatar);
            data.put("gameId", gameId);
        });

        @RequestMethod(RequestMethod.Type.POST)
        class Req extends Request {
            @RequestUrl
            public final String url = uri;
            @RequestBody
            public final String body = JSONObject.toJSONString(reqObj);
            @RequestHeader("Content-Type")
            public final String contentType = "application/json;charset=utf-8";
            @RequestHeader("token")
            public final String gameToken = token;
            @RequestHeader("self_package_name")
            public final String selfPackageName = "com.meta.box";
            @RequestHeader("Authorization")
            public final String authorization = token;
        }

        Response resp =new Req().execute();

        try {
            JSONObject responseJsonObj = resp.body().toJson();
            log.info("uri {} response{}", uri, responseJsonObj);
            Integer code = (Integer) responseJsonObj.get("code");
            return code == 200;
        } catch (Exception e) {
            return false;
        }
    }

    @OnError
    public void onError(Session session, Throwable error) {
        // IOExceptions are treated as the client dropping the connection and logged at info level;
        // every other error is logged as an error.
        if (error instanceof IOException) {
            log.info(error.toString());
            log.info("client closed the connection");
            return;
        }
        log.error("some error has happened");
        log.error(error.toString());
    }

    /**
     * Sends asynchronously to every registered session and does not wait for delivery. An
     * exception for one session is printed, and the loop goes on to the rest.
     */
    public static void sendAllMessage(String message) {
        log.info("[websocket] broadcast message:" + message);
        for(WebSocketServer webSocket : webSocketMap.values()) {
            try {
                // The `isOpen` check skips sessions that have closed but are still in the map.
                if(webSocket.session.isOpen()) webSocket.session.getAsyncRemote().sendText(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends synchronously to the connection registered as "game". If none is registered the
     * message is dropped, and send errors are only printed, so callers never learn of a failure.
     */
    public void sendToGame(String message) {
        log.info("websocket send message to game");
        log.info(message);
        WebSocketServer socketServer = webSocketMap.get("game");
        if (socketServer != null) {
            try {
                socketServer.session.getBasicRemote().sendText(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only if `userId` is registered and the blocking send finishes without an
     * exception. On failure each stack frame is logged at warn level, without the exception
     * message.
     */
    public static boolean sendToOne(String userId, String message) {
        log.info("websocket send message: {} to {}", message, userId);
        WebSocketServer socketServer = webSocketMap.get(userId);
        if (socketServer != null) {
            try {
                socketServer.session.getBasicRemote().sendText(message);
                return true;
            } catch (Exception e) {
                for (StackTraceElement traceElement : e.getStackTrace()) {
                    log.warn(traceElement.toString());
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Counts registered userIds rather than sessions, so connections replaced in `onOpen` under a
     * reused userId are not included.
     */
    public static int getClientNumber(){
        return webSocketMap.size();
    }
}
