/*
 * Binds BaseRepository's generic operations to TokenInfo; getTable() asks SqliteDB for the
 * TokenInfo table on every call, and each inherited operation goes through it.
 */
package com.obranex.launcher.repository;

import com.obranex.launcher.entity.TokenInfo;
import com.obranex.lib.smith.sqlite.SqliteDB;

import org.springframework.stereotype.Repository;

/**
 * @description com.obranex.launcher.repository.TokenInfoRepository
 */
@Repository
public class TokenInfoRepository implements BaseRepository<TokenInfo> {

    @Override
    public SqliteDB.Table<TokenInfo> getTable() {
        return SqliteDB.table(TokenInfo.class);
    }
}
