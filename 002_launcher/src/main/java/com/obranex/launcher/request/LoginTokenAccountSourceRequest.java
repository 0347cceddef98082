package com.obranex.launcher.request;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 登录 token 账号来源请求 (POST /token/source 的请求体; 该接口不读取其内容)
 */
@Data
@NoArgsConstructor
public class LoginTokenAccountSourceRequest {
}
