package com.obranex.launcher.dto;

import com.obranex.launcher.response.ResourceOssResponse;

/**
 * 资源中台返回的资源 OSS 信息: 资源包的版本、地址及其文件列表
 */
public class ResourceOssResultDto extends ResourceOssResponse {
}
