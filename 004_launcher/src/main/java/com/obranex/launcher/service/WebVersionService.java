package com.obranex.launcher.service;

import com.aliyun.oss.common.utils.StringUtils;
import com.obranex.launcher.constant.WebType;
import com.obranex.launcher.response.WebVersionCompareResult;
import com.obranex.launcher.sqlite.WebVersion;
import com.obranex.lib.smith.net.Request;
import com.obranex.lib.smith.net.Response;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestUrl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class WebVersionService {

    private static final Logger log = LoggerFactory.getLogger(WebVersionService.class);
    public final SqlService sqlService;
    public final EnvService envService;
    /**
     * Holds the names of every WebType. getWebVersion rejects any type that is not in this set.
     */
    public final Set<String> WEB_TYPES = new HashSet<>(Arrays.stream(WebType.values()).map(WebType::getName).collect(Collectors.toList()));

    public WebVersionService(SqlService sqlService, EnvService envService) {
        this.sqlService = sqlService;
        this.envService = envService;
    }

    /**
     * Compare the stored ETag values of the game and editor front-end pages with the ETag values
     * currently served for them. The result is true only when both pages are up to date; it also
     * carries the latest ETag values of both pages.
     */
    public WebVersionCompareResult WebVersionCheck() {
        //Obtain the ETag values of the latest version of the game front-end page corresponding to the platform and the latest version of the editor front-end page.
        CompletableFuture<String> gameFuture = CompletableFuture.supplyAsync(() -> getWebVersion(WebType.GAME.getName()));
        // Both HEAD requests run in parallel on the common ForkJoinPool.
        CompletableFuture<String> editorFuture = CompletableFuture.supplyAsync(() -> getWebVersion(WebType.EDITOR.getName()));
        //Wait for both the game front-end page request and the editor front-end page request to be completed.
        CompletableFuture.allOf(gameFuture, editorFuture).join();
        // The result starts as false, so an empty ETag or any exception is reported as not up to
        // date.
        WebVersionCompareResult result = WebVersionCompareResult.builder().result(false).build();
        try {
            //Get the ETag value of the latest version of both the game front-end page and the editor front-end page.
            String currentGameVersion = gameFuture.get();
            String currentEditorVersion = editorFuture.get();
            // If either page has no ETag, both version fields stay unset.
            if (StringUtils.isNullOrEmpty(currentGameVersion) || StringUtils.isNullOrEmpty(currentEditorVersion)) {
                return result;
            }
            // The surrounding quotes are removed from the ETag (for example "abc" becomes abc), so
            // it can match the stored value. Saved versions must use the same unquoted form.
            currentGameVersion = currentGameVersion.replace("\"", "");
            currentEditorVersion = currentEditorVersion.replace("\"", "");
            //bGame is used to check whether the game front-end page is up to date, and var bEditor is used to check whether the editor front-end page is up to date.
            boolean bGame = compareWebVersion(WebType.GAME.getName(), currentGameVersion);
            boolean bEditor = compareWebVersion(WebType.EDITOR.getName(), currentEditorVersion);
            result.setResult(bGame && bEditor);
            result.setWebGameVersion(currentGameVersion);
            result.setWebEditorVersion(currentEditorVersion);
            return result;
        } catch (Exception e) {
            log.error("Web version check failed: ", e);
            return result;
        }
    }

    public boolean compareWebVersion(String type, String latestVersion) {
        WebVersion webVersion = sqlService.getWebVersion(type);
        log.info("Current {} web version: {}, latest version: {}", type, webVersion, latestVersion);
        //Up to date only if a stored version exists and equals the latest version.
        if (webVersion == null) {
            return false;
        }
        String version = webVersion.getVersion();
        if (!StringUtils.isNullOrEmpty(version)) {
            return version.equals(latestVersion);
        }
        return false;
    }

    public boolean saveWebVersion(String type, String version) {
        try {
            WebVersion versionInfo = WebVersion.builder()
                    .version(version)
                    .type(type)
                    .env(this.envService.getEnv())
                    .distribution(this.envService.getDistribution())
                    .build();
            //Check whether the current version exists; if it does, update it; otherwise, insert a new one.
            if (sqlService.getWebVersion(type) != null) {
                sqlService.updateWebVersion(versionInfo);
                return true;
            }
            sqlService.saveWebVersion(versionInfo);
            return true;
        } catch (Exception e) {
            log.error("Save web version failed: ", e);
            return false;
        }
    }

    public boolean saveWebGameVersion(String version) {
        return saveWebVersion(WebType.GAME.getName(), version);
    }

    public boolean saveWebEditorVersion(String version) {
        return saveWebVersion(WebType.EDITOR.getName(), version);
    }

    public boolean saveAllWebVersion(String gameVersion, String editorVersion) {
        // Both saves always run; a failure of the first does not skip the second.
        boolean bGame = saveWebGameVersion(gameVersion);
        boolean bEditor = saveWebEditorVersion(editorVersion);
        return bGame && bEditor;
    }

    public String getWebVersion(String type) {
        if (!WEB_TYPES.contains(type)) {
            log.error("Invalid web type: " + type);
            return null;
        }
        @RequestMethod(RequestMethod.Type.HEAD)
        class Req extends Request {

            private final String type;

            public Req(String type) {
                this.type = type;
            }

            @RequestUrl
            public String urlPath() {
                // Any type other than GAME is sent to the editor URL. This relies on the WEB_TYPES
                // check above.
                return this.type.equals(WebType.GAME.getName()) ? envService.getValue("gameWebUrl") : envService.getValue("editorWebUrl");
            }
        }

        Response response = new Req(type).execute();
        // Only a 200 status yields the ETag. Any other status returns null, and the check then
        // reports the pages as outdated.
        if (response.code == 200) {
            log.info("{} Web version check success, response code: {}", type, response.code);
            return response.header().get("ETag");
        } else {
            log.error("{} Web version check failed, response code: {}", type, response.code);
            return null;
        }
    }

}
