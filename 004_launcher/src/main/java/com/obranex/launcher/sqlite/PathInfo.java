/*
 * Row in the launcher SQLite database that records a project path, an editor path and a game path
 * together with a distribution value, keyed by an autoincremented id.
 */
package com.obranex.launcher.sqlite;

import com.obranex.lib.smith.sqlite.a.SqliteColumn;
import com.obranex.lib.smith.sqlite.a.SqliteTable;

@SqliteTable(database = "launcher")
public class PathInfo {
    @SqliteColumn(autoincrement = true,id = true)
    public long id;

    /**地图路径*/
    @SqliteColumn
    public String projectPath;

    /**编辑器路径*/
    @SqliteColumn
    public String editorPath;

    /**游戏路径*/
    @SqliteColumn
    public String gamePath;

    /**区分编辑器和客户端路径*/
    @SqliteColumn
    public String distribution;
}
