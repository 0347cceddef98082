/*
 * Pairs two EditorProjectRequest values, the project before and after a move, each with its own
 * path and name.
 */
package com.obranex.launcher.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 编辑器项目更新(移动)请求: 原项目和目标项目
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class EditorProjectUpdateRequest {
    private EditorProjectRequest original;
    private EditorProjectRequest target;
}
