/*
 * Fetches update-related feature flags for the mobile or editor client from a remote
 * feature-config endpoint. The resource name picks the client kind and the feature name, the
 * distribution picks the app key set from Const, and the base URL comes from EnvService. A local
 * Request subclass describes the POST through annotations, and its handlers unwrap the "data"
 * object. From the returned feature_flags, the first key that mentions both "update" and the
 * feature name is returned with its value; otherwise the result is an empty object.
 */
package com.obranex.launcher.service;

import com.alibaba.fastjson.JSONObject;
import com.obranex.launcher.constant.FeatureKind;
import com.obranex.launcher.dto.FeatureFlagDto;
import com.obranex.launcher.vo.Const;
import com.obranex.lib.smith.net.Request;
import com.obranex.lib.smith.net.annotations.RequestBody;
import com.obranex.lib.smith.net.annotations.RequestConnectTimeout;
import com.obranex.lib.smith.net.annotations.RequestHeader;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestUrl;
import com.obranex.lib.smith.net.annotations.ResponseHandle;
import com.obranex.lib.smith.utils.VarOp;
import com.obranex.lib.smith.utils.a.RetryConfig;

import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class FeatureFlagService {
    private final static Logger log = LoggerFactory.getLogger(FeatureFlagService.class);

    private final EnvService envService;

    private final JSONObject cnKeys = VarOp.apply(new JSONObject(), json -> {
        json.put("mobile", "cDEwMTMx");
        json.put("editor", "cDEwMDAz");
    });
    private final JSONObject enKeys = VarOp.apply(new JSONObject(), json -> {
        json.put("mobile", "cDEwMDQ1");
        json.put("editor", "cDEwMDM4");
    });

    public FeatureFlagService(EnvService envService) {
        this.envService = envService;
    }

    public JSONObject getFeatureFlags(FeatureFlagDto requestData) {
        // The match is case-sensitive; any resource name without "Mobile" is treated as editor.
        String resName = requestData.getResName().contains("Mobile") ? "mobile" : "editor";
        String featureName = FeatureKind.fromResName(requestData.getResName()).getName();

        log.info("resName: {}, featureName: {}", resName, featureName);
        String distribution = envService.getDistribution();
        String appKey = "";
        // Only the exact value domestic selects the domestic key set; every other distribution
        // uses the overseas one.
        if ("domestic".equals(distribution)) {
            appKey = Const.DomesticKeys.getString(resName);
        } else {
            appKey = Const.OverseaKeys.getString(resName);
        }

        // The base URL is the "pandoraAb" entry for the current distribution and environment; if
        // it is missing, the URL becomes just the path.
        final String featureConfigUrl = String.format("%s/feature/v4/getConfig", envService.getValue("pandoraAb"));
        log.info("urlG: {}", featureConfigUrl);

        final JSONObject data = VarOp.apply(new JSONObject(), json -> {
            json.put("pd_device_id", Const.getDeviceId());
            json.put("version_name", requestData.getVersionName());
        });

        log.info("body: {}", data.toJSONString());

        // A final copy is needed because the local class below captures it, and appKey is
        // reassigned, so it is not effectively final.
        final String finalAppKey = appKey;
        JSONObject result = new JSONObject();
        // The annotations set the retry count and wait, the POST method and the connect timeout
        // for this single request.
        @RetryConfig(count = 1, waitTime = 1000L)
        @RequestMethod(RequestMethod.Type.POST)
        @RequestConnectTimeout(3L)
        class Req extends Request {
            @RequestUrl
            public final String url = featureConfigUrl;
            @RequestBody
            public final String body = data.toJSONString();
            @RequestHeader(value = "Content-Type")
            public final String contentType = "application/json;charset=utf-8";
            @RequestHeader(value = "X-MCS-AppKey")
            public final String mcs = finalAppKey;

            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            JSONObject on(JSONObject response) {
                log.info("get feature flags succeed, response: {}", response.toJSONString());
                return response.getJSONObject("data");
            }

            @ResponseHandle(ResponseHandle.Type.FAILED)
            public JSONObject fail(JSONObject body) {
                log.error("get feature flags failed, body: {}", body.toJSONString());
                return null;
            }
        }
        JSONObject response = new Req().execute().result(JSONObject.class).first();

        // A missing or empty response gives an empty object, not null.
        if (Objects.isNull(response) || response.isEmpty()) {
            return result;
        }

        // If the data lacks feature_flags, featureFlags is null and an empty result is returned.
        JSONObject featureFlags = response.getJSONObject("feature_flags");
        if (Objects.isNull(featureFlags)) {
            return result;
        }
        log.info("feature flags: {}", featureFlags.toJSONString());
        Set<String> keys = featureFlags.keySet();
        // If several keys match, the one returned depends on the key set's iteration order.
        for (String key: keys) {
            if (key.contains("update") && key.contains(featureName)) {
                return result
                        .fluentPut("key", key)
                        .fluentPut("value", featureFlags.getJSONObject(key));
            }
        }

        // No matching key also yields an empty object.
        return new JSONObject();
    }
}
