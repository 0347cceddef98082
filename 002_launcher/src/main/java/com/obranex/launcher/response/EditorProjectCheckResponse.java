/*
 * Holds the outcome of a project check: a type name string plus the project's details in
 * editorProject.
 */
package com.obranex.launcher.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 编辑器项目检查结果: type 为 EditorProjectTypeEnum 的名称
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class EditorProjectCheckResponse {
    private String type;
    private EditorProjectResponse editorProject;
}
