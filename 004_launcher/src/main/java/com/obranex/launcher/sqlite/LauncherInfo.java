/*
 * Maps one row of the launcher SQLite database to an installed package, keyed by an auto-increment
 * id. Lombok supplies accessors, a builder and both constructors. The builder lets a repository
 * build a partial example, such as one holding only a path, and select the rows that match it.
 */
package com.obranex.launcher.sqlite;

import com.obranex.lib.smith.sqlite.a.SqliteColumn;
import com.obranex.lib.smith.sqlite.a.SqliteTable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An installed editor or game package; statusCode is a LauncherInfoStatusEnum code.
 */
@Data
@SqliteTable(database = "launcher")
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class LauncherInfo {
    @SqliteColumn(id = true, autoincrement = true)
    private Long id;
    @SqliteColumn
    private String distribution;
    @SqliteColumn
    private String env;
    /**
     * install folder
     */
    @SqliteColumn
    private String path;
    /**
     * LauncherInfoTypeEnum type
     */
    @SqliteColumn
    private String type;
    @SqliteColumn
    private String version;
    @SqliteColumn
    private String tag;
    @SqliteColumn
    private Integer statusCode;
    @SqliteColumn
    private String verifyCode;
    @SqliteColumn
    private String releaseNote;
}
