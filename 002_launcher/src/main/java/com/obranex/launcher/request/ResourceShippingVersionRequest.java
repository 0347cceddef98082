package com.obranex.launcher.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 资源包版本列表请求参数
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ResourceShippingVersionRequest {
    /**
     * resource key
     */
    private String name;
}
