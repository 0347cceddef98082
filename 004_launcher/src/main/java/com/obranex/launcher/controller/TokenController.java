/*
 * Serves the launcher's token endpoints: it fetches a universal token from the SSO service and
 * stores it locally, then uses that stored universal token to fetch business tokens of the types
 * p12, player and editor. Reads go to sqlService.getTokenInfo by type string, remote fetches go to
 * tokenServiceImpl, and results are wrapped in BaseResponse, often copying the remote code and
 * message. The universal token must be saved before the business-token endpoints, the refresh
 * endpoint and the SSO id fallback can succeed. Deleting the universal token also deletes the
 * three business tokens.
 */
package com.obranex.launcher.controller;

import com.alibaba.fastjson.JSONObject;
import com.obranex.launcher.dto.SSORequestBody;
import com.obranex.launcher.entity.TokenInfo;
import com.obranex.launcher.request.LoginTokenAccountSourceRequest;
import com.obranex.launcher.response.BaseResponse;
import com.obranex.launcher.service.CmdService;
import com.obranex.launcher.service.SqlService;
import com.obranex.launcher.service.TokenServiceImpl;
import com.obranex.launcher.sqlite.TrackBodyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TokenController {

    private static final Logger log = LoggerFactory.getLogger(TokenController.class);

    private final TokenServiceImpl tokenServiceImpl;

    private final CmdService cmdService;

    private final SqlService sqlService;

    public TokenController(TokenServiceImpl tokenServiceImpl, CmdService cmdService, SqlService sqlService) {
        this.tokenServiceImpl = tokenServiceImpl;
        this.cmdService = cmdService;
        this.sqlService = sqlService;
    }

    /***
     * 获取universalToken
     */
    @GetMapping("/sso/universal/auth/v1/get/u/token")
    public BaseResponse<?> getUniversalToken(@RequestParam("userAccessToken") String userAccessToken, @RequestParam("appkey") String appkey) {
        log.info("appkey = {}", appkey);
        log.info("userAccessToken received");
        // The fetched token is stored as type universal with outdated 0, so later endpoints that
        // look up universal will find it.
        String uToken = tokenServiceImpl.getUniversalToken(userAccessToken, appkey);
        log.info("uToken obtained");
        TokenInfo tokenInfo = new TokenInfo();
        tokenInfo.token = uToken;
        tokenInfo.outdated = 0;
        tokenInfo.type = "universal";
        //更新token
        sqlService.saveOrUpdateTokenInfo(tokenInfo);
        return BaseResponse.success(uToken);
    }

    /***
     * 获取SSOId
     * @param ssoUniversalToken ssoUniversalToken
     * @return JSON
     */
    @GetMapping("/sso/universal/auth/v1/get/uid")
    public BaseResponse<?> getSSOId(@RequestParam(value = "ssoUniversalToken", required = false) String ssoUniversalToken) {
        // When no token is passed, the stored universal token is used instead; if none is stored,
        // the request fails without a remote call.
        TokenInfo uToken = sqlService.getTokenInfo("universal");
        if (ssoUniversalToken == null) {
            if (uToken == null) {
                return BaseResponse.fail();
            }
            ssoUniversalToken = uToken.token;
        }
        JSONObject ssoIdObject = tokenServiceImpl.getSSOId(ssoUniversalToken);
        log.info("ssoId response: {}", JSONObject.toJSONString(ssoIdObject));
        // The returned SSO id is kept as track data of type sso_id, and it is saved without first
        // checking the remote code.
        TrackBodyData info = new TrackBodyData();
        info.value = ssoIdObject.getString("data");
        info.type = "sso_id";
        sqlService.SaveOrUpdateTrackBodyData(info);
        // The remote code, message and data are passed through as they are, not wrapped as
        // success.
        return BaseResponse
                .builder()
                .code(ssoIdObject.getInteger("code"))
                .message(ssoIdObject.getString("message"))
                .data(ssoIdObject.getString("data"))
                .build();
    }


    @GetMapping("/sso/universal/auth/v1/get/appkey")
    public BaseResponse<?> getAppKey() {
        JSONObject object = tokenServiceImpl.getAppKey();
        log.info("appKey: {}", object);
        return BaseResponse.success(object);
    }

    @GetMapping("/sso/p12/token/active")
    public BaseResponse<?> hasP12Token() {
        return BaseResponse.success(cmdService.getP12TokenRes());
    }

    @GetMapping("/business/token/info/all")
    public BaseResponse<?> getBusinessToken() {
        TokenInfo uToken = sqlService.getTokenInfo("universal");
        if (uToken == null) {
            return BaseResponse.fail();
        }
        log.info("/business/token/info/all uToken found");
        // Fetches the three business tokens in parallel, one thread per type, so every holder the
        // threads write to is thread-safe. The map data collects one entry per finished type.
        // statusCode starts at 500 and becomes 200 if any single fetch returns 200, and that
        // fetch's message is kept. For example, if p12 returns 200 while player and editor fail,
        // the response is code 200 with the failed types mapped to empty strings.
        AtomicReference<String> message = new AtomicReference<>("");
        AtomicInteger statusCode = new AtomicInteger(500);
        ConcurrentHashMap<String, String> data = new ConcurrentHashMap<>();
        ArrayList<Thread> threads = new ArrayList<>();
        String[] tokenTypes = {"p12", "player", "editor"};
        for (String tokenType : tokenTypes) {
            Thread getTokenThread = new Thread(() -> {
                SSORequestBody request = new SSORequestBody(uToken.token, tokenType);
                JSONObject response = tokenServiceImpl.getBusinessToken(request);
                Integer code = response.getInteger("code");
                String businessToken = response.getString("data");
                if (code == 200) {
                    statusCode.set(code);
                    message.set(response.getString("message"));
                }
                // ConcurrentHashMap rejects null values, so a missing token is stored as an empty
                // string.
                if (businessToken == null) {
                    businessToken = "";
                }
                data.put(tokenType, businessToken);
            });
            threads.add(getTokenThread);
            getTokenThread.start();
        }
        // Waits for every fetch before building the response; an interrupted join is only logged,
        // and the next thread is joined.
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                log.error(e.getMessage());
            }
        }
        return BaseResponse.builder().code(statusCode.get()).message(message.get()).data(data).build();
    }

    @GetMapping("/v2/business/token/info/all")
    public BaseResponse<?> getBusinessTokenV2() {
        // Reads the cached business tokens from the local store instead of calling the remote
        // service.
        TokenInfo uToken = sqlService.getTokenInfo("universal");
        if (uToken == null) {
            return BaseResponse.fail();
        }
        log.info("getBusinessTokenV2() Token found");
        final Map<String, String> data = new HashMap<>();
        TokenInfo p12Token = sqlService.getTokenInfo("p12");
        TokenInfo playerToken = sqlService.getTokenInfo("player");
        TokenInfo editorToken = sqlService.getTokenInfo("editor");
        // Only when all three tokens are missing or empty does it fall back to the remote fetch
        // above. If any one is present, the stored values are returned with a fixed 200 OK, and
        // missing ones appear as empty strings.
        if (isTokenInValid(p12Token) && isTokenInValid(playerToken) && isTokenInValid(editorToken)) {
            // retry getBusinessToken
            return getBusinessToken();
        }
        data.put("editor", editorToken == null ? "" : editorToken.token);
        data.put("player", playerToken == null ? "" : playerToken.token);
        data.put("p12", p12Token == null ? "" : p12Token.token);
        log.info("getBusinessTokenV2() data keys = {}", data.keySet());
        return BaseResponse.builder().code(200).message("OK").data(data).build();
    }

    /**
     * A token counts as invalid when the record is null or its token string is empty.
     */
    public boolean isTokenInValid(TokenInfo token) {
        return Objects.isNull(token) || token.token.isEmpty();
    }

    @GetMapping("/token/info/refresh")
    public BaseResponse<?> getToken(@RequestParam("type") String type) {
        // Unlike the other endpoints, a missing universal token here gives code 40004 with empty
        // data instead of the generic fail response.
        TokenInfo uToken = sqlService.getTokenInfo("universal");
        if (uToken == null) {
            return BaseResponse.builder()
                    .code(40004)
                    .message("uToken not found")
                    .data("")
                    .build();
        }
        log.info("/token/info/refresh uToken found");
        // Fetches one business token of the requested type using the stored universal token; the
        // result is returned but not saved locally.
        SSORequestBody request = new SSORequestBody(uToken.token, type);
        JSONObject businessToken = tokenServiceImpl.getBusinessToken(request);
        String token = businessToken.getString("data");
        if (token == null) {
            token = "";
        }
        return BaseResponse.builder()
                .code(businessToken.getInteger("code"))
                .message(businessToken.getString("message"))
                .data(token)
                .build();
    }

    @PostMapping("/token/info")
    public BaseResponse<?> saveTokenInfo(@RequestBody TokenInfo info) {
        sqlService.saveTokenInfo(info);
        return BaseResponse.success();
    }

    @PostMapping("/token/info/update")
    public BaseResponse<?> updateTokenInfo(@RequestBody TokenInfo info) {
        sqlService.updateTokenInfo(info);
        return BaseResponse.success();
    }

    /***
     * 根据类型查询token
     * @param type type
     * @return String
     */
    @GetMapping("/token/info")
    public BaseResponse<?> getTokenInfo(@RequestParam("type") String type) {
        TokenInfo tokenInfo = sqlService.getTokenInfo(type);
        if (tokenInfo == null) {
            return BaseResponse.fail();
        }
        return BaseResponse.success(tokenInfo.token);
    }


    /***
     * 删除token
     * @param type type
     * @return String
     */
    @PostMapping("/token/info/del")
    public BaseResponse<?> deleteTokenInfo(@RequestParam("type") String type) {
        // The three business tokens are deleted only when the universal delete reports success,
        // since they were obtained with it; their own delete results are not checked.
        boolean deleted = sqlService.deleteTokenInfo(type);
        if (deleted) {
            if ("universal".equals(type)) {
                //依赖于universal token获取去的token也删除
                sqlService.deleteTokenInfo("player");
                sqlService.deleteTokenInfo("p12");
                sqlService.deleteTokenInfo("editor");
            }
            return BaseResponse.success();
        }
        return BaseResponse.fail("数据库操作异常");
    }

    @PostMapping("/token/info/clear")
    public BaseResponse<?> clear() {
        // Removes only the three business tokens and keeps the universal token, then reports
        // success whatever the delete results are.
        Stream.of("p12", "player", "editor").forEach(sqlService::deleteTokenInfo);
        return BaseResponse.success();
    }

    @GetMapping("/v1/auth/token/renew")
    public BaseResponse<?> renewToken() {
        // Passes the renew result's code, message and data object through as they are.
        JSONObject jsonObject = tokenServiceImpl.renewToken();
        return BaseResponse.builder()
                .code(jsonObject.getInteger("code"))
                .message(jsonObject.getString("message"))
                .data(jsonObject.getJSONObject("data"))
                .build();
    }

    @PostMapping("/token/source")
    public BaseResponse<?> cached(@RequestBody LoginTokenAccountSourceRequest request) {
        return null;
    }
}
