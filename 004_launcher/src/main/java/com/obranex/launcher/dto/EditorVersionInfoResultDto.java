/*
 * Plain data holder for one editor version: its version number, display label, remark and link.
 */
package com.obranex.launcher.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok adds accessors, equals, hashCode, toString and both empty and full constructors.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class EditorVersionInfoResultDto {
    /**
     * 编辑器版本号
     */
    private String editorVersion;
    /**
     * 编辑器版本名
     */
    private String label;
    /**
     * 版本说明
     */
    private String remark;
    /**
     * 版本链接
     */
    private String rnLink;
}
