/*
 * Wraps one version string; unlike its siblings it has no builder.
 */
package com.obranex.launcher.response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 资源包的一个版本
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResourceShippingVersionResponse {
    private String version;
}
