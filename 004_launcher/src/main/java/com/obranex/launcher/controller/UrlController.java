/*
 * Builds URLs for the launcher's web pages. The web URL is passed through from urlService, while
 * the login URL is assembled from the environment, login type, distribution, version and app keys
 * supplied by the env, URL and token services. The login endpoint first picks a base URL, then
 * appends query parameters whose set depends on the distribution and the gpark flag, and last adds
 * the device id and model.
 */
package com.obranex.launcher.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.obranex.launcher.response.BaseResponse;
import com.obranex.launcher.service.EnvService;
import com.obranex.launcher.service.TokenServiceImpl;
import com.obranex.launcher.service.UrlService;
import com.obranex.launcher.vo.Const;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class UrlController {

    private static final Logger log = LoggerFactory.getLogger(UrlController.class);

    private final UrlService urlService;

    private final EnvService envService;

    private final TokenServiceImpl tokenServiceImpl;

    public UrlController(UrlService urlService, EnvService envService, TokenServiceImpl tokenServiceImpl) {
        this.urlService = urlService;
        this.envService = envService;
        this.tokenServiceImpl = tokenServiceImpl;
    }

    /**
     * 获取 webUrl
     */
    @GetMapping("/get/web/url")
    public BaseResponse<?> getWebUrl() {
        JSONObject object = urlService.getWebUrl();
        log.info("webUrl = {}", JSONObject.toJSONString(object));
        return BaseResponse.success(object);
    }

    /**
     * 获取登录 url
     *
     * @param env 环境
     */
    @GetMapping("/get/login/url")
    public BaseResponse<?> getUrl(@RequestParam(value = "env", required = false) String env, @RequestParam(value = "gpark", required = false) Boolean gpark) {
        // A missing env parameter falls back to the configured environment.
        if (env == null) {
            env = envService.getEnv();
        }
        log.info("env = {}", env);
        JSONObject urlObj = urlService.getUrl(env);
        log.info("urlObj = {}", JSONObject.toJSONString(urlObj));
        JSONObject value = urlObj.getJSONObject("value");
        String url;
        String loginType = envService.getLoginType();
        log.info("loginType = {}", loginType);
        // Choice of base URL: login type p12 gives p12Url unless gpark is true. A true gpark
        // always gives overseasUrl. Otherwise, login type oversea gives overseasUrl and any other
        // type gives domesticUrl. For example, login type p12 with gpark true yields overseasUrl.
        if (loginType.equals("p12") && (gpark == null || !gpark)) {
            url = value.getString("p12Url");
        } else if (gpark != null && gpark) {
            //gpark启动器强制使用国外
            url = value.getString("overseasUrl");
        } else if (loginType.equals("oversea")) {
            url = value.getString("overseasUrl");
        } else {
            url = value.getString("domesticUrl");
        }
        log.info("url = {}", url);
        JSONObject versionObj = urlService.getVersion(env);
        log.info("version = {}", JSONObject.toJSONString(versionObj));
        String version = versionObj.getString("value");
        JSONObject appKeyObj = tokenServiceImpl.getAppKey();
        log.info("appKeyObj = {}", JSONObject.toJSONString(appKeyObj, SerializerFeature.PrettyFormat));

        String pAppKey = appKeyObj.getString("pappkey");
        String gAppKey = appKeyObj.getString("gappkey");
        log.info("appKey = {}", JSONObject.toJSONString(appKeyObj));
        // The mode parameter is the second underscore-separated part of env, so an env of a_b
        // gives mode b; an env without an underscore is used whole.
        String mode = env;
        if (env.contains("_")) {
            String[] areaEnv = env.split("_");
            mode = areaEnv[1];
        }
        String loginUrl;
        // Oversea distributions send both app keys with pack gpark, but a true gpark switches to
        // the single appKey form. Other distributions send the g app key as appKey, with pack
        // leyuan and the black theme.
        if (envService.getDistribution().contains("oversea")) {
            loginUrl = String.format("%s?gappkey=%s&pappkey=%s&mode=%s&serverEnv=zh&methods=QWebChannel&platform=sso&pack=gpark&version=%s&bizType=3", url, gAppKey, pAppKey, mode, version);
            if (gpark != null && gpark) {
                loginUrl = String.format("%s?appKey=%s&mode=%s&serverEnv=zh&methods=QWebChannel&platform=sso&pack=gpark&version=%s&bizType=3", url, gAppKey, mode, version);
            }
        } else {
            loginUrl = String.format("%s?appKey=%s&mode=%s&serverEnv=zh&methods=QWebChannel&platform=sso&pack=leyuan&version=%s&bizType=3&theme=black", url, gAppKey, mode, version);
        }
        // The device id and model are appended in every branch, after the branch-specific
        // parameters.
        loginUrl += String.format("&deviceId=%s&deviceModel=%s", Const.getDeviceId(), Const.getDeviceType());
        log.info("loginUrl = {}", loginUrl);
        return BaseResponse.success(loginUrl);
    }
}
