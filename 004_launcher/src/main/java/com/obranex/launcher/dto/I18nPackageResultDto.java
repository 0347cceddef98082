/*
 * A language package as a list of Mapping entries. Each entry has the same key, zh and en fields
 * as LangugageMappingResponse.
 */
package com.obranex.launcher.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 启动器语言包
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class I18nPackageResultDto {
    private List<Mapping> list;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Mapping {
        private String key;
        private String zh;
        private String en;
    }
}
