/*
 * A table row for one stored file under a repository path, with an auto-incremented id. Path id,
 * size and SHA-1 together share one unique name. commitId holds a list of commit ids.
 */
package com.obranex.lib.smith.repo.asset.dao;

import com.obranex.lib.smith.repo.asset.Const;
import com.obranex.lib.smith.sqlite.a.SqliteColumn;
import com.obranex.lib.smith.sqlite.a.SqliteTable;

import java.util.List;

@SqliteTable(database = Const.DATABASE)
public class RepoFile {

    private static final String UNIQUE_ID = "only_id";

    @SqliteColumn(id = true, autoincrement = true)
    public long id;

    @SqliteColumn(unique = UNIQUE_ID, index = "path_id")
    public long pathId;

    @SqliteColumn(unique = UNIQUE_ID)
    public long fileSize;

    @SqliteColumn(unique = UNIQUE_ID)
    public String fileSha1;

    @SqliteColumn
    public List<Long> commitId;

}
