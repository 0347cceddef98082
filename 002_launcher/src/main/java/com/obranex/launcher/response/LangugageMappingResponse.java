/*
 * One translation entry: a key with its Chinese text in zh and English text in en.
 */
package com.obranex.launcher.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 多语言映射
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class LangugageMappingResponse {
    private String key;
    private String zh;
    private String en;
}
