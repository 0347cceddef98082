/*
 * Keeps the stored editor project records in step with project folders on disk, using
 * BaseEditorProject.getInstance to decide whether a path is a project at all. Scanning and manual
 * import both go through importProjects, which creates missing records through create and, for
 * manual imports, sets known paths back to NORMAL. list prunes records whose folder is no longer a
 * project. Hiding a record means setting its status to NOT_SHOW, and every listing selects only
 * NORMAL rows. Deletion and path changes act on the disk through FileService as well as on the
 * database.
 */
package com.obranex.launcher.service;

import com.obranex.launcher.bo.BaseEditorProject;
import com.obranex.launcher.constant.EditorProjectStatusEnum;
import com.obranex.launcher.constant.EditorProjectTypeEnum;
import com.obranex.launcher.entity.EditorProject;
import com.obranex.launcher.exception.EditorProjectHasOpenedException;
import com.obranex.launcher.mapper.EditorProjectMapper;
import com.obranex.launcher.repository.EditorProjectRepository;
import com.obranex.launcher.request.EditorProjectBatchImportRequest;
import com.obranex.launcher.request.EditorProjectListRequest;
import com.obranex.launcher.request.EditorProjectRequest;
import com.obranex.launcher.request.EditorProjectUpdateRequest;
import com.obranex.launcher.response.EditorProjectBatchImportResponse;
import com.obranex.launcher.response.EditorProjectCheckResponse;
import com.obranex.launcher.response.EditorProjectResponse;
import com.obranex.launcher.util.LocalDateTimeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class EditorProjectServiceImpl implements EditorProjectService {

    private static final Logger log = LoggerFactory.getLogger(EditorProjectServiceImpl.class);

    @Resource
    private FileService fileService;

    @Resource
    private EditorProjectMapper mapper;

    @Resource
    private EditorProjectRepository repository;

    @Override
    public EditorProjectCheckResponse check(EditorProjectRequest request) {
        // getInstance gives null when the path is not a recognised project; that null is what
        // selects NOT_PROJECT below.
        BaseEditorProject editorProject = BaseEditorProject.getInstance(request.getPath());
        EditorProjectCheckResponse response = new EditorProjectCheckResponse();
        if (Objects.isNull(editorProject)) {
            response.setType(EditorProjectTypeEnum.NOT_PROJECT.name());
        } else {
            // Only MultiSceneEditorProject counts as multi-scene; any other non-null instance is
            // reported as single-scene.
            if (editorProject instanceof BaseEditorProject.MultiSceneEditorProject) {
                response.setType(EditorProjectTypeEnum.MULTI_SCENE_PROJECT.name());
            } else {
                response.setType(EditorProjectTypeEnum.SINGLE_SCENE_PROJECT.name());
            }
            // The request, mapped to an entity, is the lookup filter, so a project folder with no
            // stored record leaves the response's project empty.
            response.setEditorProject(mapper.map(repository.selectOne(mapper.map(request))));
        }
        return response;
    }

    @Override
    public EditorProjectResponse delete(EditorProjectRequest request) {
        String path = request.getPath();
        BaseEditorProject editorProject = BaseEditorProject.getInstance(path);
        if (Objects.nonNull(editorProject)) {
            // An open project aborts the deletion before the database or the disk is touched.
            if (editorProject.running()) {
                throw new EditorProjectHasOpenedException(path);
            }
            // The record is hidden first, so list, which selects only NORMAL rows, stops showing
            // the project even while the folder removal is still pending.
            repository.updateStatusByPaths(EditorProjectStatusEnum.NOT_SHOW.getCode(), Collections.singletonList(path));
            // The result is not awaited; the callback below only logs. The future holds the path
            // on success and an empty string when removal failed.
            CompletableFuture<String> deleteResult = fileService.deleteDirAsync(path);
            deleteResult.whenComplete((completed, throwable) -> {
                if (Objects.nonNull(throwable)) {
                    log.warn("delete failed", throwable);
                }
                if (Objects.nonNull(completed)) {
                    log.info("delete completed: {}", completed);
                }
            });
        }
        return mapper.map(editorProject);
    }

    @Override
    public List<EditorProjectResponse> list(EditorProjectListRequest request) {

        // A null dirs list is treated as empty, and then no scanning happens; batchImport relies
        // on this.
        List<String> allProjectPaths = CollectionUtils.emptyIfNull(request.getDirs())
                .parallelStream()
                .map(fileService::subDirs)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        // The list of paths that failed to import is ignored during a plain listing.
        importProjects(allProjectPaths, false);

        EditorProject show = new EditorProject();
        show.setProjectStatus(EditorProjectStatusEnum.NORMAL.getCode());
        List<EditorProject> dbNormalProjects = repository.selectAll(show);

        List<BaseEditorProject> actualAndDbExistedProjects = new ArrayList<>();
        for (EditorProject dbNormalProject : dbNormalProjects) {
            String path = dbNormalProject.getPath();
            BaseEditorProject actualProject = BaseEditorProject.getInstance(path);
            if (Objects.isNull(actualProject)) {
                // The record is removed for good, not just hidden, because its folder is gone or
                // no longer a project.
                repository.deleteOne(dbNormalProject);
            } else {
                actualAndDbExistedProjects.add(actualProject);
            }
        }

        return actualAndDbExistedProjects.stream()
                .sorted(BaseEditorProject::compareTo)
                .map(mapper::map)
                .collect(Collectors.toList());
    }

    @Override
    public EditorProjectResponse tagDelete(EditorProjectRequest request) {
        EditorProject setters = new EditorProject();
        setters.setProjectStatus(EditorProjectStatusEnum.NOT_SHOW.getCode());
        return mapper.map(repository.update(setters, mapper.map(request)));
    }

    @Override
    public EditorProjectResponse create(EditorProjectRequest request) {
        EditorProject where = new EditorProject();
        where.setPath(request.getPath());
        EditorProject entity = repository.selectOne(where);
        if (Objects.isNull(entity)) {
            EditorProject newEntity = mapper.map(request);
            newEntity.setCreateTime(LocalDateTimeUtil.now());
            newEntity.setUpdateTime(LocalDateTimeUtil.now());
            newEntity.setProjectStatus(EditorProjectStatusEnum.NORMAL.getCode());
            return mapper.map(repository.insert(newEntity));
        }
        return mapper.map(entity);
    }

    @Override
    public EditorProjectResponse update(EditorProjectUpdateRequest request) {
        EditorProject where = mapper.map(request.getOriginal());
        EditorProject target = mapper.map(request.getTarget());
        EditorProject entity = repository.selectOne(where);
        if (Objects.nonNull(entity)) {
            String path = where.getPath();
            String newPath = target.getPath();
            if (fileService.moveDir(path, newPath)) {
                target.setUpdateTime(LocalDateTimeUtil.now());
                repository.update(target, where);
                // The record is read back with the target as the filter, so the response reflects
                // the updated row.
                return mapper.map(repository.selectOne(target));
            }
            throw new RuntimeException("Move path error");
        }
        throw new RuntimeException("database not found");
    }

    @Override
    public EditorProjectBatchImportResponse batchImport(EditorProjectBatchImportRequest request) {
        BaseEditorProject baseEditorProject = BaseEditorProject.getInstance(request.getDir());
        // Because orElse evaluates its argument eagerly, subDirs runs even when the dir is itself
        // a project.
        List<String> allProjectPaths = Optional.ofNullable(baseEditorProject)
                .map(BaseEditorProject::getPath)
                .map(Collections::singletonList)
                .orElse(fileService.subDirs(request.getDir()));
        List<String> failureProjectPaths = importProjects(allProjectPaths, true);

        List<EditorProjectResponse> failureProjects = failureProjectPaths.stream()
                .map(EditorProjectResponse::failure)
                .collect(Collectors.toList());
        // An empty request has no dirs, so this call only prunes the records and lists the current
        // NORMAL projects.
        EditorProjectListRequest editorProjectListRequest = new EditorProjectListRequest();
        List<EditorProjectResponse> allExistedProjects = list(editorProjectListRequest);
        return EditorProjectBatchImportResponse.builder()
                .total(allExistedProjects)
                .failure(failureProjects)
                .build();
    }

    /**
     * Returns the candidate paths that are projects but still not NORMAL afterwards. For
     * candidates A (stored as NOT_SHOW), B (new) and C (not a project), an automatic run creates B
     * and returns [A]. A manual run also sets A to NORMAL and returns []. C is dropped silently
     * and never reported as a failure.
     */
    private List<String> importProjects(List<String> allProjectPaths, boolean isManual) {
        if (CollectionUtils.isEmpty(allProjectPaths)) {
            return Collections.emptyList();
        }
        List<BaseEditorProject> localEditorProjects = allProjectPaths.stream()
                .map(BaseEditorProject::getInstance)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        List<String> readyToImportPaths = localEditorProjects.stream()
                .map(BaseEditorProject::getPath)
                .collect(Collectors.toList());

        // 查询数据库
        EditorProject where = new EditorProject();
        List<EditorProject> editorProjects = repository.selectAll(where);
        // Stored paths that are no longer projects drop out here, so they play no part in the
        // subtraction below.
        List<BaseEditorProject> dbEditorProjects = editorProjects.parallelStream()
                .map(EditorProject::getPath)
                .map(BaseEditorProject::getInstance)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // localEditorProjects - dbEditorProjects
        List<BaseEditorProject> readyToSave = ListUtils.subtract(localEditorProjects, dbEditorProjects);

        // 模拟前台添加
        for (BaseEditorProject removeNotShowProject : readyToSave) {
            EditorProjectRequest editorProjectRequest = new EditorProjectRequest();
            editorProjectRequest.setPath(removeNotShowProject.getPath());
            editorProjectRequest.setName(removeNotShowProject.getName());
            create(editorProjectRequest);
        }

        // 前台手动导入，更新状态
        if (isManual && CollectionUtils.isNotEmpty(editorProjects)) {
            repository.updateStatusByPaths(EditorProjectStatusEnum.NORMAL.getCode(), readyToImportPaths);
        }

        EditorProject normal = new EditorProject();
        normal.setProjectStatus(EditorProjectStatusEnum.NORMAL.getCode());
        List<EditorProject> normalProjects = repository.selectAll(normal);
        // Candidates minus the NORMAL paths yields the failures, such as paths left NOT_SHOW in an
        // automatic run.
        return ListUtils.subtract(readyToImportPaths,
                normalProjects.stream()
                        .map(EditorProject::getPath)
                        .collect(Collectors.toList())
        );
    }

}
