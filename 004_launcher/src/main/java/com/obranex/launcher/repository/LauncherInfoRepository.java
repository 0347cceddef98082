package com.obranex.launcher.repository;

import com.obranex.launcher.sqlite.LauncherInfo;
import com.obranex.lib.smith.sqlite.SqliteDB;

import org.springframework.stereotype.Repository;

/**
 * @description com.obranex.launcher.repository.LauncherInfoRepository
 */
@Repository
public class LauncherInfoRepository implements BaseRepository<LauncherInfo> {

    @Override
    public SqliteDB.Table<LauncherInfo> getTable() {
        // Builds a new table handle on every call instead of keeping one, unlike
        // ApplicationStatusRepository.
        return SqliteDB.table(LauncherInfo.class);
    }

    /**
     * 用路径查询安装信息
     *
     * @param path 安装目录
     * @return launcher info, null when the path is unknown
     */
    public LauncherInfo selectByPath(String path) {
        return selectOne(LauncherInfo.builder().path(path).build());
    }
}
