/*
 * A table row linking a file id, under a repository path id, to a tag and version. The shared
 * unique name on fileId, tag and version marks that combination as unique.
 */
package com.obranex.lib.smith.repo.asset.dao;

import com.obranex.lib.smith.repo.asset.Const;
import com.obranex.lib.smith.sqlite.a.SqliteColumn;
import com.obranex.lib.smith.sqlite.a.SqliteTable;

@SqliteTable(database = Const.DATABASE)
public class FileTagVersion {

    private static final String UNIQUE_ID = "only_id";

    @SqliteColumn(index = "path_id")
    public long pathId;

    @SqliteColumn(unique = UNIQUE_ID, index = "file_id")
    public long fileId;

    @SqliteColumn(unique = UNIQUE_ID, index = "tag")
    public String tag;

    @SqliteColumn(unique = UNIQUE_ID, index = "version")
    public int version;
}
