package com.obranex.launcher.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 编辑器项目信息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class EditorProjectResponse {
    private String name;
    private String path;
    /**
     * editor version of the project
     */
    private String version;
    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private String modifiedDateTime;

    /**
     * A project that could not be imported: only its path is known.
     */
    public static EditorProjectResponse failure(String path) {
        // Only path is set; name, version and modifiedDateTime stay null in a failure result.
        return EditorProjectResponse.builder().path(path).build();
    }
}
