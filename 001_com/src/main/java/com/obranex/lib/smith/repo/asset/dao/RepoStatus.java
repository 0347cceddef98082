/*
 * A table row that stores one commit id under a string name used as its key.
 */
package com.obranex.lib.smith.repo.asset.dao;

import com.obranex.lib.smith.repo.asset.Const;
import com.obranex.lib.smith.sqlite.a.SqliteColumn;
import com.obranex.lib.smith.sqlite.a.SqliteTable;

@SqliteTable(database = Const.DATABASE)
public class RepoStatus {

    @SqliteColumn(id = true)
    public String name;

    @SqliteColumn
    public long commitId;
}
