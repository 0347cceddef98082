/*
 * Repository for EditorProject rows that reuses every BaseRepository operation and adds a lookup
 * and a status update keyed by path. Lombok's @Data generates getTable() for the final table
 * field, which fulfils the interface's abstract method, so one table handle is created per
 * repository instance.
 */
package com.obranex.launcher.repository;

import com.obranex.launcher.entity.EditorProject;
import com.obranex.lib.smith.sqlite.SqliteDB;

import java.util.List;

import lombok.Data;

import org.springframework.stereotype.Repository;

/**
 * @description com.obranex.launcher.repository.EditorProjectRepository
 */
@Repository
@Data
public class EditorProjectRepository implements BaseRepository<EditorProject> {

    private final SqliteDB.Table<EditorProject> table = SqliteDB.table(EditorProject.class);

    /**
     * 用路径查询项目
     *
     * @param path 路径
     * @return project
     */
    public List<EditorProject> selectByPath(String path) {
        EditorProject where = new EditorProject();
        where.setPath(path);
        return this.selectAll(where);
    }

    /**
     * 更新状态根据路径
     *
     * @param status               状态
     * @param existProjectPathList 路径
     */
    public void updateStatusByPaths(int status, List<String> existProjectPathList) {
        // Each path runs its own update followed by a select, in no fixed order across threads; an
        // empty list issues nothing.
        existProjectPathList.parallelStream().forEach(p -> {
            EditorProject editorProject = new EditorProject();
            editorProject.setProjectStatus(status);
            EditorProject where = new EditorProject();
            where.setPath(p);
            this.update(editorProject, where);
        });
    }
}
