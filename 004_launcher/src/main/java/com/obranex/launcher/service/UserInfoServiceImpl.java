/*
 * Fetches a player's profile and wallet power from remote HTTP endpoints, and keeps a local
 * user-info record through a repository and a mapper. Each remote call declares a local Request
 * subclass. Its annotated fields become headers, urlPath builds the URL from an EnvService value,
 * and the SUCCEEDED handler returns the body's "data" object. getWalletTotalPower then writes the
 * returned walletAddress into the record that matches the current distribution and environment,
 * via update. save and update find the row using fields mapped from the request, and read it again
 * after writing.
 */
package com.obranex.launcher.service;

import com.alibaba.fastjson.JSONObject;
import com.obranex.launcher.entity.UserInfo;
import com.obranex.launcher.mapper.UserInfoMapper;
import com.obranex.launcher.repository.UserInfoRepository;
import com.obranex.launcher.request.UserInfoRequest;
import com.obranex.launcher.request.UserInfoUpdateRequest;
import com.obranex.launcher.request.Web3WalletRequest;
import com.obranex.launcher.response.UserInfoResponse;
import com.obranex.launcher.response.Web3WalletAddressResponse;
import com.obranex.launcher.util.LocalDateTimeUtil;
import com.obranex.lib.smith.net.Request;
import com.obranex.lib.smith.net.annotations.RequestHeader;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestUrl;
import com.obranex.lib.smith.net.annotations.ResponseHandle;
import com.obranex.lib.smith.utils.a.RetryConfig;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class UserInfoServiceImpl implements UserInfoService {

    private static final Logger log = LoggerFactory.getLogger(UserInfoServiceImpl.class);

    @Resource
    private EnvService envService;

    @Resource
    private UserInfoRepository repository;
    @Resource
    private UserInfoMapper mapper;

    /**
     * The access token goes out twice: once as the "token" header and once as a raw Authorization
     * header with no Bearer prefix, unlike getWalletTotalPower. The other identity headers are
     * fixed empty strings, apart from platform "web".
     */
    public JSONObject queryUserInfo(String accessToken) {
        log.info("queryUserInfo");
        @RequestMethod(RequestMethod.Type.POST)
        @RetryConfig(waitTime = 0, count = 0)
        class Req extends Request {

            @RequestHeader("Content-Type")
            public final String contentType = "application/json";
            @RequestHeader("app_version_code")
            public final String appVersionCode = "";
            @RequestHeader("device_id")
            public final String deviceId = "";
            @RequestHeader("language_code")
            final String languageCode = "";
            @RequestHeader("platform")
            final String platform = "web";
            @RequestHeader("self_package_name")
            final String packageName = "";
            @RequestHeader("smid")
            final String smid = "";
            @RequestHeader("token")
            final String token = accessToken;
            @RequestHeader("Authorization")
            final String auth = accessToken;
            @RequestUrl
            public String urlPath() {
                return String.format("%s/user/v2/base/info/query", envService.getValue("player"));
            }
            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            JSONObject on(JSONObject body) {
                // A code other than 200 is only logged. The handler still returns "data", so
                // callers may get null or partial data rather than an error.
                if (body.getInteger("code") != 200) {
                    log.info("{} error:\n{}", urlPath(), JSONObject.toJSONString(body));
                }
                log.info(JSONObject.toJSONString(body));
                return body.getJSONObject("data");
            }
        }

        // first() takes the first value the response handler produced, as a JSONObject.
        return new Req().execute().result(JSONObject.class).first();
    }

    public JSONObject getWalletTotalPower(String token) {

        @RequestMethod(RequestMethod.Type.GET)
        @RetryConfig(waitTime = 0, count = 0)
        class Req extends Request {
            /**
             * This endpoint expects the standard "Bearer <token>" form, so the token is prefixed
             * here.
             */
            @RequestHeader("Authorization")
            final String _token = String.format("Bearer %s", token);

            @RequestUrl
            public String urlPath() {
                return String.format("%s/pge/total-power", envService.getValue("p12"));
            }

            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            JSONObject on(JSONObject body) {
                if (body.getInteger("code") != 200) {
                    log.info("{} error:\n{}", urlPath(), JSONObject.toJSONString(body));
                }
                log.info(JSONObject.toJSONString(body));
                return body.getJSONObject("data");
            }
        }

        // If the handler returned null, for example because the body has no "data" field, no
        // update is made and null is returned.
        JSONObject result = new Req().execute().result(JSONObject.class).first();
        if (result == null) {
            return null;
        }
        // The update pairs two requests: target carries the new walletAddress, and original
        // carries the distribution and environment that select the row to change.
        UserInfoUpdateRequest updateRequest = UserInfoUpdateRequest.builder().build();
        UserInfoRequest target = UserInfoRequest.builder().walletAddress(result.getString("walletAddress")).build();
        UserInfoRequest original = UserInfoRequest.builder().distribution(envService.getDistribution()).environment(envService.getEnv()).build();
        updateRequest.setTarget(target);
        updateRequest.setOriginal(original);
        // update writes nothing when no row matches the current distribution and environment. The
        // remote result is still returned either way.
        update(updateRequest);
        return result;
    }

    @Override
    public UserInfoResponse get(UserInfoRequest request) {
        // The request is mapped to an entity that serves as the query example. A missing row gives
        // null rather than an empty response.
        UserInfo userInfo = repository.selectOne(mapper.map(request));
        return Optional.ofNullable(userInfo)
                .map(mapper::map)
                .orElse(null);
    }

    /**
     * Inserts only when no matching row exists, so repeated calls with the same request don't
     * duplicate it. Both timestamps are stamped only on insert.
     */
    public UserInfoResponse save(UserInfoRequest request) {
        UserInfo where = mapper.map(request);
        UserInfo userInfo = repository.selectOne(where);
        if (Objects.isNull(userInfo)) {
            where.setCreateTime(LocalDateTimeUtil.nowTimestamp());
            where.setUpdateTime(LocalDateTimeUtil.nowTimestamp());
            repository.insert(where);
        }
        return mapper.map(repository.selectOne(where));
    }

    /**
     * The lookup uses original, so the row is found by its current values before target's fields
     * are applied.
     */
    public UserInfoResponse update(UserInfoUpdateRequest request) {
        UserInfoRequest original = request.getOriginal();
        UserInfo where = mapper.map(original);
        UserInfo userInfo = repository.selectOne(where);
        if (Objects.nonNull(userInfo)) {
            // The mapped target entity supplies the new values, and the found row identifies which
            // record receives them.
            repository.update(mapper.map(request.getTarget()), userInfo);
        }
        return mapper.map(repository.selectOne(where));
    }

    @Override
    public Web3WalletAddressResponse get(Web3WalletRequest request) {
        // The wallet request is converted in two nested mapping steps into a query entity, and the
        // matched row is mapped to a wallet-address response.
        return mapper.wallet(repository.selectOne(mapper.map(mapper.map(request))));
    }
}
