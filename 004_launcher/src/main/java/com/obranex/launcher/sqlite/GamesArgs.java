/*
 * Row in the launcher SQLite database that holds an args string for each openId and gameId pair,
 * keyed by an autoincremented id.
 */
package com.obranex.launcher.sqlite;

import com.obranex.lib.smith.sqlite.a.SqliteColumn;
import com.obranex.lib.smith.sqlite.a.SqliteTable;

@SqliteTable(database = "launcher")
public class GamesArgs {
    @SqliteColumn(autoincrement = true,id = true)
    public long id;

    @SqliteColumn
    public String openId;

    @SqliteColumn
    public String gameId;

    @SqliteColumn
    public String args;
}
