/*
 * Names one editor project by its path and name, with Lombok-generated accessors, constructors and
 * builder.
 */
package com.obranex.launcher.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 编辑器项目请求参数: 项目目录和名称
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class EditorProjectRequest {
    /**
     * project directory
     */
    private String path;
    private String name;
}
