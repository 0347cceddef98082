/*
 * Answers user-info requests from the launcher by passing tokens and request bodies to
 * userInfoService and returning its results as success responses. Two endpoints also use the local
 * store: the info query reads the stored player token when none is given, and the total-power
 * query saves the wallet address as track data.
 */
package com.obranex.launcher.controller;

import com.alibaba.fastjson.JSONObject;
import com.obranex.launcher.entity.TokenInfo;
import com.obranex.launcher.request.UserInfoRequest;
import com.obranex.launcher.response.BaseResponse;
import com.obranex.launcher.response.UserInfoResponse;
import com.obranex.launcher.service.SqlService;
import com.obranex.launcher.service.UserInfoServiceImpl;
import com.obranex.launcher.sqlite.TrackBodyData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class UserInfoController {

    private static final Logger log = LoggerFactory.getLogger(UserInfoController.class);

    private final UserInfoServiceImpl userInfoService;

    private final SqlService sqlService;

    public UserInfoController(UserInfoServiceImpl userInfoService, SqlService sqlService) {
        this.userInfoService = userInfoService;
        this.sqlService = sqlService;
    }

    @GetMapping("/user/v2/base/info/query")
    public BaseResponse<?> queryUserInfo(@RequestParam(value = "token", required = false) String token) {
        // Without a token parameter the stored player token is used; if that is also absent, the
        // response is 401 and no remote query is made.
        if (token == null) {
            TokenInfo tokenInfo = sqlService.getTokenInfo("player");
            if (tokenInfo == null) {
                return BaseResponse
                        .builder()
                        .code(401)
                        .message("unauthorized user")
                        .data(null)
                        .build();
            }
            token = tokenInfo.token;
        }
        JSONObject object = userInfoService.queryUserInfo(token);
        log.info("queryUserInfo: {}", JSONObject.toJSONString(object));
        return BaseResponse.success(object);
    }


    @GetMapping("/pge/total-power")
    public BaseResponse<?> getTotalPower(@RequestParam("token") String p12Token) {
        log.info("p12Token received");
        JSONObject data = userInfoService.getWalletTotalPower(p12Token);
        // A null result from the service is reported as a fail response, and nothing is saved.
        if (data == null) {
            return BaseResponse.fail();
        }
        //更新track data
        TrackBodyData trackBodyData = new TrackBodyData("wallet_address", data.getString("walletAddress"));
        sqlService.SaveOrUpdateTrackBodyData(trackBodyData);
        return BaseResponse.success(data);
    }

    @PostMapping("user/info")
    public BaseResponse<UserInfoResponse> save(@RequestBody UserInfoRequest request) {
        return BaseResponse.success(userInfoService.save(request));
    }

    @GetMapping("user/info")
    public BaseResponse<UserInfoResponse> get(UserInfoRequest request) {
        return BaseResponse.success(userInfoService.get(request));
    }
}
