/*
 * Declares one remote call, tagged by LauncherRequestLine as a GET on the editor-version path,
 * that returns the editor versions as a list.
 */
package com.obranex.launcher.service;

import com.obranex.launcher.annotation.LauncherRequestLine;
import com.obranex.launcher.constant.HttpMethod;
import com.obranex.launcher.response.ServerEditorVersionResponse;

import java.util.List;

public interface CommonConfigService {

	/**
	 * Get editor version list
	 *
	 * @return List<ServerEditorVersionResponse>
	 */
	@LauncherRequestLine(method = HttpMethod.GET, url = "common-conf/api/v1/editor-version/listEditorVersion")
	List<ServerEditorVersionResponse> editorVersionList();

}
