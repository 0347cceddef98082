/*
 * Calls the SSO and editor gateway HTTP services and keeps the resulting tokens in the local store
 * through SqlService. Each call declares a local Request subclass whose annotated members give the
 * method, URL, headers, body, retry settings and success or failure handlers. The call then runs
 * it with execute and takes the first result. After a business-token or renew call, a 401
 * broadcasts a tokenExpired action through WebSocketServer.sendAllMessage, and other outcomes
 * write a token back. get and list instead query the repository, limited to the current
 * distribution and env.
 */
package com.obranex.launcher.service;

import com.alibaba.fastjson.JSONObject;
import com.obranex.launcher.dto.SSORequestBody;
import com.obranex.launcher.entity.TokenInfo;
import com.obranex.launcher.mapper.TokenInfoMapper;
import com.obranex.launcher.repository.TokenInfoRepository;
import com.obranex.launcher.request.TokenInfoRequest;
import com.obranex.launcher.response.TokenInfoResponse;
import com.obranex.launcher.websocket.WebSocketServer;
import com.obranex.lib.smith.net.Request;
import com.obranex.lib.smith.net.annotations.RequestBody;
import com.obranex.lib.smith.net.annotations.RequestHeader;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestUrl;
import com.obranex.lib.smith.net.annotations.ResponseHandle;
import com.obranex.lib.smith.utils.a.RetryConfig;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class TokenServiceImpl implements TokenInfoService {

    private static final Logger log = LoggerFactory.getLogger(TokenServiceImpl.class);

    @Resource
    private EnvService envService;

    @Resource
    private SqlService sqlService;

    @Resource
    private TokenInfoRepository repository;
    @Resource
    private TokenInfoMapper mapper;
    public String getUniversalToken(String userAccessToken, String appkey) {
        @RequestMethod(RequestMethod.Type.GET)
        class Req extends Request {
            @RequestUrl
            public String urlPath() {
                // The base URL is the sso env value, and both arguments go into the query string
                // as given.
                return String.format("%s/sso/universal/auth/v1/get/u/token?userAccessToken=%s&appkey=%s", envService.getValue("sso"), userAccessToken, appkey);
            }

            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            String on(JSONObject body) {
                // A body code other than 200 is only logged, and data is still returned, so the
                // result can be null.
                if (body.getInteger("code") != 200) {
                    log.info("{} error:\n{}", urlPath(), JSONObject.toJSONString(body));
                }
                return body.getString("data");
            }

            @ResponseHandle(ResponseHandle.Type.FAILED)
            public String fail(JSONObject body) {
                log.error("获取通用token失败");
                return null;
            }
        }
        // Returns whatever the matching handler produced; the failure handler gives null.
        return new Req().execute().result(String.class).first();
    }


    public JSONObject getSSOId(String uToken) {
        @RequestMethod(RequestMethod.Type.GET)
        class Req extends Request {
            @RequestUrl
            public String urlPath() {
                // Both handlers return the whole body, so callers must inspect code and data
                // themselves.
                return String.format("%s/sso/universal/auth/v1/get/uid?ssoUniversalToken=%s", envService.getValue("sso"), uToken);
            }

            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            JSONObject on(JSONObject body) {
                return body;
            }

            @ResponseHandle(ResponseHandle.Type.FAILED)
            public JSONObject fail(JSONObject body) {
                log.error("获取ssoId失败");
                return body;
            }
        }
        return new Req().execute().result(JSONObject.class).first();
    }

    public JSONObject getBusinessToken(SSORequestBody data) {
        // Logs the request, then posts it as JSON with a retry count of 0 and no wait.
        log.info(JSONObject.toJSONString(data));
        @RequestMethod(RequestMethod.Type.POST)
        @RetryConfig(waitTime = 0, count = 0)
        class Req extends Request {
            @RequestBody
            public final Object body = data;

            @RequestUrl
            public String urlPath() {
                return String.format("%s/sso/universal/auth/v1/get/token", envService.getValue("sso"));
            }

            @RequestHeader("Content-Type")
            public final String contentType = "application/json";

            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            JSONObject on(JSONObject body) {
                log.info("business token response code: {}", body.get("code"));
                return body;
            }
        }
        JSONObject responseBody = new Req().execute().result(JSONObject.class).first();
        String responseData = responseBody.getString("data");
        // A missing data string becomes empty, so a 200 with no data stores an empty token.
        responseData = responseData == null ? "" : responseData;
        // On 401, every WebSocket client is told the token expired and the stored universal token
        // is flagged outdated. Only a 200 saves the token; other codes keep the stored one.
        if (responseBody.getInteger("code") == 401) {
            JSONObject response = new JSONObject();
            response.put("action", "tokenExpired");
            WebSocketServer.sendAllMessage(JSONObject.toJSONString(response));
            sqlService.setTokenOutdated("universal");
        } else if (responseBody.getInteger("code") == 200) {
            TokenInfo tokenInfo = new TokenInfo();
            // The stored row is keyed by the request's type, and outdated 0 clears any earlier
            // expiry flag.
            tokenInfo.type = data.type;
            tokenInfo.outdated = 0;
            tokenInfo.token = responseData;
            sqlService.saveOrUpdateTokenInfo(tokenInfo);
        }
        return responseBody;
    }

    public JSONObject getAppKey() {
        @RequestMethod(RequestMethod.Type.GET)
        @RetryConfig(count = 3)
        class Req extends Request {
            @RequestUrl
            public String urlPath() {
                // Configured with a retry count of 3. Success yields only the data object; failure
                // yields the code 500 fallback from sendRequest.
                return String.format("%s/sso/universal/auth/v1/get/appkey", envService.getValue("sso"));
            }

            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            JSONObject on(JSONObject body) {
                return body.getJSONObject("data");
            }

            @ResponseHandle(ResponseHandle.Type.FAILED)
            public JSONObject fail(JSONObject body) {
                log.error("网络错误，获取通用appkey失败");
                return null;
            }
        }
        return sendRequest(new Req());
    }

    /**
     * Any exception or missing result becomes a code 500 body with an empty data object, so
     * callers can always read "code".
     */
    public JSONObject sendRequest(Request request) {
        JSONObject response = null;
        try  {
            response = request.execute().result(JSONObject.class).first();
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        // Covers both a thrown exception and a failure handler that returned null.
        if (response == null) {
            response = new JSONObject();
            response.put("code", 500);
            response.put("message", "System error");
            response.put("data", new JSONObject());
        }
        return response;
    }

    /**
     * renewToken EditorGateway 服务提供刷新token接口
     *
     * @return JSONObject
     */
    public JSONObject renewToken() {
        // The stored editor token is sent as the token header, and it is written back unless the
        // gateway answers 401.
        TokenInfo tokenInfo = sqlService.getTokenInfo("editor");
        log.info("editor token info loaded, outdated: {}", tokenInfo.outdated);
        @RequestMethod(RequestMethod.Type.GET)
        @RetryConfig(count = 3)
        class Req extends Request {
            @RequestUrl
            public String urlPath() {
                return String.format("%s/v1/auth/token/renew", envService.getValue("editorGateway"));
            }

            @RequestHeader("token")
            public final String token = tokenInfo.token;


            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            JSONObject on(JSONObject body) {
                log.info("renew token response code: {}", body.get("code"));
                return body;
            }

            @ResponseHandle(ResponseHandle.Type.FAILED)
            public JSONObject fail(JSONObject body) {
                return null;
            }
        }
        // sendRequest turns a failure into code 500, so the else branch also runs on network
        // errors. In that case data is an empty object, getString gives null, and the old token is
        // kept and written again.
        JSONObject responseBody = sendRequest(new Req());
        if (responseBody.getInteger("code") == 401) {
            JSONObject response = new JSONObject();
            response.put("action", "tokenExpired");
            log.info("token expired, send tokenExpired event");
            WebSocketServer.sendAllMessage(JSONObject.toJSONString(response));
        } else {
            JSONObject data = responseBody.getJSONObject("data");
            tokenInfo.token = Optional.ofNullable(data).map(d -> d.getString("token")).orElse(tokenInfo.token);
            // updateTokenInfo also writes the outdated flag as loaded, so the flag keeps its
            // stored value.
            sqlService.updateTokenInfo(tokenInfo);
        }
        return responseBody;
    }

    /**
     * 获取 Token信息
     *
     * @param request TokenInfoRequest
     * @return TokenInfoResponse
     */
    public TokenInfoResponse get(TokenInfoRequest request) {
        TokenInfo tokenInfo = mapper.map(request);
        // Request fields become the query entity; distribution and env are then set to the current
        // values, so results are limited to them.
        tokenInfo.setDistribution(envService.getDistribution());
        tokenInfo.setEnv(envService.getEnv());
        return mapper.map(repository.selectOne(tokenInfo));
    }

    /**
     * 获取 Token信息
     *
     * @param request TokenInfoRequest
     * @return List<TokenInfoResponse>
     */
    @Override
    public List<TokenInfoResponse> list(TokenInfoRequest request) {
        TokenInfo tokenInfo = mapper.map(request);
        // Same filtering as get; every matching row is mapped to a response.
        tokenInfo.setDistribution(envService.getDistribution());
        tokenInfo.setEnv(envService.getEnv());
        return repository.selectAll(tokenInfo).stream().map(mapper::map).collect(Collectors.toList());
    }
}
