/*
 * Row in the launcher SQLite database that holds a type and value pair with an optional comment.
 * The type column is indexed for lookups by type.
 */
package com.obranex.launcher.sqlite;

import com.obranex.lib.smith.sqlite.a.SqliteColumn;
import com.obranex.lib.smith.sqlite.a.SqliteTable;

@SqliteTable(database = "launcher")
public class TrackBodyData {
    @SqliteColumn(id = true,autoincrement = true)
    public long id;

    @SqliteColumn(index = "type")
    public String type;

    @SqliteColumn
    public String value;

    @SqliteColumn
    public String comment;

    public TrackBodyData() {

    }

    /**
     * Leaves comment null and id at 0 until the row is stored.
     */
    public TrackBodyData(String type, String value) {
        this.type = type;
        this.value = value;
    }
}
