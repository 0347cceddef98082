/*
 * Maintains editor projects over HTTP: delete, tag-delete, list with filters, create, update,
 * batch import and check. Each handler takes a JSON body, passes it unchanged to
 * EditorProjectService and wraps the service result in a success BaseResponse. Validation and
 * persistence therefore happen in the service, and any exception it throws reaches Spring's error
 * handling.
 */
package com.obranex.launcher.controller;

import com.obranex.launcher.request.EditorProjectBatchImportRequest;
import com.obranex.launcher.request.EditorProjectListRequest;
import com.obranex.launcher.request.EditorProjectRequest;
import com.obranex.launcher.request.EditorProjectUpdateRequest;
import com.obranex.launcher.response.BaseResponse;
import com.obranex.launcher.response.EditorProjectBatchImportResponse;
import com.obranex.launcher.response.EditorProjectCheckResponse;
import com.obranex.launcher.response.EditorProjectResponse;
import com.obranex.launcher.service.EditorProjectService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 编辑器项目维护.
 */
@RestController("editor/project")
public class EditorProjectController {

    @Resource
    private EditorProjectService editorProjectService;

    /**
     * 删除.
     */
    @PostMapping("editor/project/delete")
    public BaseResponse<EditorProjectResponse> delete(@RequestBody EditorProjectRequest request) {
        // Each handler spells out the full editor/project path because the @RestController value
        // only names the bean and adds no URL prefix.
        return BaseResponse.success(editorProjectService.delete(request));
    }

    /**
     * 标记删除.
     */
    @PostMapping("editor/project/tagdelete")
    public BaseResponse<EditorProjectResponse> tagDelete(@RequestBody EditorProjectRequest request) {
        // Calls tagDelete rather than delete; the service decides how the two differ, and both
        // reply with a single EditorProjectResponse.
        return BaseResponse.success(editorProjectService.tagDelete(request));
    }

    /**
     * 查询列表，可指定条件.
     */
    @PostMapping("editor/project/list")
    public BaseResponse<List<EditorProjectResponse>> list(@RequestBody EditorProjectListRequest request) {
        // The filter conditions come from the fields of the request body, and the result is
        // wrapped as a list.
        return BaseResponse.success(editorProjectService.list(request));
    }

    /**
     * 创建.
     */
    @PostMapping("editor/project/create")
    public BaseResponse<EditorProjectResponse> create(@RequestBody EditorProjectRequest request) {
        return BaseResponse.success(editorProjectService.create(request));
    }

    /**
     * 修改.
     */
    @PostMapping("editor/project/update")
    public BaseResponse<EditorProjectResponse> update(@RequestBody EditorProjectUpdateRequest request) {
        // Takes its own EditorProjectUpdateRequest type, while delete, tagdelete, create and check
        // share EditorProjectRequest.
        return BaseResponse.success(editorProjectService.update(request));
    }

    /**
     * 批量导入.
     */
    @PostMapping("editor/project/import")
    public BaseResponse<EditorProjectBatchImportResponse> batchImport(@RequestBody EditorProjectBatchImportRequest request) {
        // Replies with a single batch result object rather than a list of projects.
        return BaseResponse.success(editorProjectService.batchImport(request));
    }

    /**
     * 检查.
     */
    @PostMapping("editor/project/check")
    public BaseResponse<EditorProjectCheckResponse> check(@RequestBody EditorProjectRequest request) {
        return BaseResponse.success(editorProjectService.check(request));
    }

}
