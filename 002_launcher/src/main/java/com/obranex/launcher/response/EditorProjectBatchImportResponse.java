/*
 * Carries two lists of project entries, total and failure; both stay null unless set, since no
 * builder defaults exist.
 */
package com.obranex.launcher.response;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class EditorProjectBatchImportResponse {
    /**
     * total list
     */
    private List<EditorProjectResponse> total;

    /**
     * failure list
     */
    private List<EditorProjectResponse> failure;
}
