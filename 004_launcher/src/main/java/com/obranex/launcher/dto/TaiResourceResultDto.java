/*
 * Nests the payload one level deep: data holds a BaseResourceInfo whose string value is left for
 * the caller to parse.
 */
package com.obranex.launcher.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 运营台资源: data.value 为 JSON 文本
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TaiResourceResultDto {
    private BaseResourceInfo data;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class BaseResourceInfo {
        private String value;
    }
}
