/*
 * Plain Lombok data holder whose two fields stay null until set.
 */
package com.obranex.launcher.request;

import java.util.List;

import lombok.Data;

/**
 * @description: EditorProjectListRequest
 **/
@Data
public class EditorProjectListRequest {
	private Boolean manualImport;
	private List<String> dirs;
}
