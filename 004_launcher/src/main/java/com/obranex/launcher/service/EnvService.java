/*
 * Holds the launcher's environment settings. The INI file env_config.ini is read once, at
 * construction, into a section-to-key-to-value map. Values are looked up by a section named from
 * the distribution and the current environment, and the environment is fetched from RefreshConfig
 * on each call. The channel, login type and distribution come from Spring properties.
 */
package com.obranex.launcher.service;

import com.obranex.launcher.configuration.RefreshConfig;

import java.io.File;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class EnvService {

    private final static Logger log = LoggerFactory.getLogger(EnvService.class);

    private final Map<String, Map<String, String>> envConfig;
    private final RefreshConfig refreshConfig;

    public EnvService(FileService fs, RefreshConfig refreshConfig) {
        // The relative name resolves against the working directory. parseIniFile returns null on a
        // read error, which is why getValue checks envConfig for null.
        this.envConfig = fs.parseIniFile(new File("env_config.ini"));
        this.refreshConfig = refreshConfig;
    }

    // 下载渠道标示，默认为空字符串
    @Value(value = "${channel:}")
    private String channel = "";

    // 登录模式，默认 p12
    @Value(value = "${server.login.type:p12}")
    private volatile String loginType;

    // 版本标示，如 domestic
    @Value("${distribution}")
    private String distribution;

    /**
     * A missing file, section or key yields an empty string, never null.
     */
    public String getValue(String env, String type) {
        if (envConfig == null) {
            return "";
        }

        Map<String, String> section = envConfig.get(env);
        if (section == null) {
            return "";
        }
        return section.getOrDefault(type, "");
    }

    public  String getValue(String type) {
        // With distribution domestic and environment dev, the key is read from section
        // domestic_dev.
        String key = String.format("%s_%s", distribution, getEnv());
        return getValue(key, type);
    }

    public String getEnv() {
        return refreshConfig.getEnv();
    }

    public String getDistribution() {
        return distribution;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getChannel() {
        return channel;
    }
}
