/*
 * Maps one row of the launcher SQLite database to an editor project. The auto-increment id is the
 * key and the other fields are plain columns; Lombok generates accessors and a no-argument
 * constructor.
 */
package com.obranex.launcher.entity;

import com.obranex.lib.smith.sqlite.a.SqliteColumn;
import com.obranex.lib.smith.sqlite.a.SqliteTable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A known editor project folder; projectStatus is an EditorProjectStatusEnum code.
 */
@Data
@NoArgsConstructor
@SqliteTable(database = "launcher")
public class EditorProject {
    @SqliteColumn(id = true, autoincrement = true)
    private Long id;
    @SqliteColumn
    private String name;
    @SqliteColumn
    private String path;
    @SqliteColumn
    private Integer projectStatus;
    @SqliteColumn
    private String createTime;
    @SqliteColumn
    private String updateTime;
}
