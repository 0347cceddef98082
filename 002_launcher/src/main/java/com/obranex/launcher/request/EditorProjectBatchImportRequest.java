/*
 * Carries the single directory for an editor project batch import; Lombok supplies accessors,
 * constructors and builder.
 */
package com.obranex.launcher.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 编辑器项目批量导入请求: 一个项目目录, 或包含多个项目的目录
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class EditorProjectBatchImportRequest {
    private String dir;
}
