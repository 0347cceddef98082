/*
 * Request data for an editor-template query: the editor version, a previous id and how many rows
 * to request.
 */
package com.obranex.launcher.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Lombok's builder needs the all-args constructor, since declaring the no-args one would otherwise
 * stop it from generating one.
 */
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
@ToString
public class EditorTemplateDto  {
    /**
     * 编辑器版本
     */
    private String editorVersion;
    /**
     * 上一个id
     */
    private Integer lastId;
    /**
     * 请求条数
     */
    private Integer size;
}
