/*
 * Installation details sent back to the client. Unlike the request, it names the environment env,
 * adds tag, and keeps statusCode as an int that defaults to 0.
 */
package com.obranex.launcher.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 启动器安装信息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class LauncherInfoResponse {
    private String distribution;
    private String env;
    private String path;
    private String type;
    private String version;
    private String tag;
    private int statusCode;
    private String verifyCode;
    private String releaseNote;
}
