/*
 * Binds BaseRepository's generic operations to UserInfo; getTable() asks SqliteDB for the UserInfo
 * table on every call, and each inherited operation goes through it.
 */
package com.obranex.launcher.repository;

import com.obranex.launcher.entity.UserInfo;
import com.obranex.lib.smith.sqlite.SqliteDB;

import org.springframework.stereotype.Repository;

/**
 * @description com.obranex.launcher.repository.UserInfoRepository
 */
@Repository
public class UserInfoRepository implements BaseRepository<UserInfo> {
    @Override
    public SqliteDB.Table<UserInfo> getTable() {
        return SqliteDB.table(UserInfo.class);
    }
}
