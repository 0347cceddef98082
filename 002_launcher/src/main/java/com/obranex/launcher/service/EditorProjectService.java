/*
 * Declares the editor project calls, each tagged by LauncherRequestLine as a POST on its own path
 * under editor/project. check, delete, tagDelete and create share one request type, while update,
 * list and batchImport each take their own.
 */
package com.obranex.launcher.service;

import com.obranex.launcher.annotation.LauncherRequestLine;
import com.obranex.launcher.constant.HttpMethod;
import com.obranex.launcher.request.EditorProjectBatchImportRequest;
import com.obranex.launcher.request.EditorProjectListRequest;
import com.obranex.launcher.request.EditorProjectRequest;
import com.obranex.launcher.request.EditorProjectUpdateRequest;
import com.obranex.launcher.response.EditorProjectBatchImportResponse;
import com.obranex.launcher.response.EditorProjectCheckResponse;
import com.obranex.launcher.response.EditorProjectResponse;

import java.util.List;

public interface EditorProjectService {

	/**
	 * check
	 * @param param param
	 * @return EditorProjectCheckResponse
	 */
	@LauncherRequestLine(url = "editor/project/check", method = HttpMethod.POST)
	EditorProjectCheckResponse check(EditorProjectRequest param);


	@LauncherRequestLine(url = "editor/project/delete", method = HttpMethod.POST)
	EditorProjectResponse delete(EditorProjectRequest param);


	/**
	 * Returns a list of project responses for an EditorProjectListRequest, the only call here with
	 * a list result.
	 */
	@LauncherRequestLine(url = "editor/project/list", method = HttpMethod.POST)
	List<EditorProjectResponse> list(EditorProjectListRequest param);


	/**
	 * Posts to tagdelete, a path separate from delete, with the same request and response types.
	 */
	@LauncherRequestLine(url = "editor/project/tagdelete", method = HttpMethod.POST)
	EditorProjectResponse tagDelete(EditorProjectRequest param);


	@LauncherRequestLine(url = "editor/project/create", method = HttpMethod.POST)
	EditorProjectResponse create(EditorProjectRequest param);


	@LauncherRequestLine(url = "editor/project/update", method = HttpMethod.POST)
	EditorProjectResponse update(EditorProjectUpdateRequest param);

	/**
	 * Sends one batch import request and receives a single EditorProjectBatchImportResponse for
	 * the whole batch.
	 */
	@LauncherRequestLine(url = "editor/project/import", method = HttpMethod.POST)
	EditorProjectBatchImportResponse batchImport(EditorProjectBatchImportRequest param);

}
