/*
 * A plain Lombok holder for a launcher installation's details. statusCode is a nullable Integer,
 * so it stays null when it is not sent.
 */
package com.obranex.launcher.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 启动器安装信息请求参数
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class LauncherInfoRequest {
    private String distribution;
    private String environment;
    private String path;
    private String version;
    private String type;
    private Integer statusCode;
    private String verifyCode;
    private String releaseNote;
}
