/*
 * Maps one row of the launcher SQLite database to a stored key and value with its env and
 * distribution. The fields are public and there is no @Data, so no getters or setters are
 * generated.
 */
package com.obranex.launcher.sqlite;

import com.obranex.lib.smith.sqlite.a.SqliteColumn;
import com.obranex.lib.smith.sqlite.a.SqliteTable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

/**
 * Key/value storage of the web front end, per distribution and env.
 */
@SqliteTable(database = "launcher")
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class WebStorage {
    @SqliteColumn(autoincrement = true, id = true)
    public Long id;
    @SqliteColumn
    public String key;
    @SqliteColumn
    public String value;
    @SqliteColumn
    public String env;
    @SqliteColumn
    public String distribution;
}
