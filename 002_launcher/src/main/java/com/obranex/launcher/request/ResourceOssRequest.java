/*
 * Asks for a resource package's OSS details by its key, held in name, and a version string.
 */
package com.obranex.launcher.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 资源 OSS 信息请求参数
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ResourceOssRequest {
    /**
     * resource key
     */
    private String name;
    private String version;
}
