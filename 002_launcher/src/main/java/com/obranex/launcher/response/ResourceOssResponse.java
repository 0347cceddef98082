/*
 * Describes one version of a resource package: its OSS and CDN base locations and the files it
 * ships. Each ShippingResource is one such file with its storage key, path, classification, size
 * and SHA-1 digest.
 */
package com.obranex.launcher.response;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 资源 OSS 信息: 资源包的版本、地址及其文件列表
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ResourceOssResponse {
    private String name;
    private String version;
    private String ossUri;
    private String cdnUri;
    private List<ShippingResource> resources;

    /**
     * Has only a no-args constructor, so instances are filled through the generated setters.
     */
    @Data
    @NoArgsConstructor
    public static class ShippingResource {
        private Long id;
        private Long ownerId;
        private String ossKey;
        private String path;
        private String classification;
        private Long fileSize;
        private String sha1;
    }
}
