/*
 * Describes one remotely offered editor version: a version string, a link, a label and remark
 * text.
 */
package com.obranex.launcher.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 远程编辑器版本
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ServerEditorVersionResponse {
    private String version;
    private String link;
    private String label;
    private String remark;
}
