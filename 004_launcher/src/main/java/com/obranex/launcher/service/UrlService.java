/*
 * Fetches URL and version data from the login service over HTTP, and returns web page URLs read
 * from EnvService configuration. Requests follow the local Request subclass pattern with an
 * annotated URL and success and failure handlers, and return the first result. The login base URL
 * is read once into Domain at construction. getUrl instead reads it each time it is called.
 */
package com.obranex.launcher.service;

import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.net.Request;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestPath;
import com.obranex.lib.smith.net.annotations.RequestUrl;
import com.obranex.lib.smith.net.annotations.ResponseHandle;
import com.obranex.lib.smith.utils.a.RetryConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class UrlService {

    private static final Logger log = LoggerFactory.getLogger(UrlService.class);
    /**
     * Login base URL read once at construction; methods that use it do not see later changes to
     * that env value.
     */
    private final String Domain;
    private SqlService sqlService;
    private final EnvService envService;

    /**
     * Spring supplies EnvService here, so the login value is available when Domain is set.
     */
    public UrlService(EnvService envService) {
        this.envService = envService;
        this.sqlService = sqlService;
        this.Domain = envService.getValue("login");
    }

    public JSONObject getUrl(String env) {
        @RequestMethod(RequestMethod.Type.GET)
        @RetryConfig(count = 3)
        class Req extends Request {
            @RequestUrl
            public String urlPath() {
                // Reads the login base URL on each call. It returns the data object on success and
                // null on failure, with a retry count of 3.
                return String.format("%s/sso/system/v1/get/url", envService.getValue("login"));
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
        return new Req().execute().result(JSONObject.class).first();
    }

    public JSONObject getVersion(String env) {
        @RequestMethod(RequestMethod.Type.GET)
        class Req extends Request {
            @RequestUrl
            public String urlPath() {
                // Uses the cached Domain and a fixed resource id; no retry config is declared,
                // unlike getUrl.
                return String.format("%s/ttai/v1/item/get?resourceId=20001", Domain);
            }
            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            JSONObject on(JSONObject body) {
                return body.getJSONObject("data");
            }

            @ResponseHandle(ResponseHandle.Type.FAILED)
            public JSONObject fail(JSONObject body) {
                log.error("网络错误，{}", JSONObject.toJSONString(body));
                return null;
            }
        }
        return new Req().execute().result(JSONObject.class).first();
    }

    public JSONObject getSingleAppKey(String env) {
        @RequestMethod(RequestMethod.Type.GET)
        class Req extends Request {
            @RequestPath
            public String urlPath() {
                return String.format("%s/developer/v1/editor/prop/sso/init", Domain);
            }

            @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
            JSONObject on(JSONObject body) {
                return body.getJSONObject("data");
            }

            @ResponseHandle(ResponseHandle.Type.FAILED)
            public JSONObject fail(JSONObject body) {
                log.error("网络错误，{}", JSONObject.toJSONString(body));
                return null;
            }
        }
        return null;
    }

    public JSONObject getWebUrl() {
        // Reads four page URLs from env config and returns them under the names used there,
        // without any network call.
        String gameWebUrl = envService.getValue("gameWebUrl");
        String gameDetailUrl = envService.getValue("gameDetailUrl");
        String editorUrl = envService.getValue("editorWebUrl");
        String profileUrl = envService.getValue("profileWebUrl");
        JSONObject result = new JSONObject();
        result.put("gameWebUrl", gameWebUrl);
        result.put("gameDetailUrl", gameDetailUrl);
        result.put("editorWebUrl", editorUrl);
        result.put("profileWebUrl", profileUrl);
        return result;
    }
}
