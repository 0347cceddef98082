package com.obranex.lib.smith.log.core.jsonserialization;

import lombok.Data;

/**
 * @desc OSS配置信息: where big logs and log files are stored (prefix starts every key)
 */
@Data
public class OssConfig {
    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;
    private String bucket;
    private String prefix;
}
