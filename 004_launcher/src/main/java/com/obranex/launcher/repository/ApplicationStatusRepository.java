package com.obranex.launcher.repository;

import com.obranex.launcher.sqlite.ApplicationStatus;
import com.obranex.lib.smith.sqlite.SqliteDB;

import org.springframework.stereotype.Repository;

/**
 * @description com.obranex.launcher.repository.ApplicationStatusRepository
 */
@Repository
public class ApplicationStatusRepository implements BaseRepository<ApplicationStatus> {

    @Override
    public SqliteDB.Table<ApplicationStatus> getTable() {
        return SqliteDB.table(ApplicationStatus.class);
    }
}
