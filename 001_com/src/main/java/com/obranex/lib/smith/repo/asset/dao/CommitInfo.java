/*
 * A table row for one commit, keyed by a numeric id, holding its content, message and author. Its
 * type, status, time and author columns each declare an index name for lookups.
 */
package com.obranex.lib.smith.repo.asset.dao;

import com.obranex.lib.smith.repo.asset.Const;
import com.obranex.lib.smith.sqlite.a.SqliteColumn;
import com.obranex.lib.smith.sqlite.a.SqliteTable;

@SqliteTable(database = Const.DATABASE)
public class CommitInfo {

    @SqliteColumn(id = true)
    public long id;

    @SqliteColumn
    public String content;

    @SqliteColumn(index = "type")
    public String type;

    @SqliteColumn(index = "status")
    public String status;

    @SqliteColumn(index = "time")
    public long time;

    @SqliteColumn
    public String message;

    @SqliteColumn(index = "author")
    public String author;
}
