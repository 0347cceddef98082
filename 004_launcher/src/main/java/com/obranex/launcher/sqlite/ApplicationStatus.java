/*
 * Row type for the t_application_status SQLite table. It stores the launcher version, role,
 * distribution, environment, selected language, game-park and editor versions, a check-config
 * switch, and creation and update times. Lombok generates the accessors, the builder and both
 * constructors used to fill and read rows. Most values are plain strings, including the times and
 * the switch flag, which are declared as TEXT columns rather than typed values.
 */
package com.obranex.launcher.sqlite;

import com.obranex.lib.smith.sqlite.a.SqliteColumn;
import com.obranex.lib.smith.sqlite.a.SqliteTable;
import com.obranex.lib.smith.sqlite.e.SqliteType;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@SqliteTable(database = "t_application_status")
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ApplicationStatus implements Serializable {

    /**
     * This is a boxed Long, so an object built without an id holds null here until a row is
     * stored, and the column then autoincrements.
     */
    @SqliteColumn(id = true,autoincrement = true)
    private Long id;

    /**
     * application version
     */
    @SqliteColumn
    private String launcherVersion;

    /**
     * user role
     */
    @SqliteColumn
    private String role;

    /**
     * distribution
     */
    @SqliteColumn
    private String distribution;

    /**
     * environment
     */
    @SqliteColumn
    private String environment;

    /**
     * language: select language
     */
    @SqliteColumn(type = SqliteType.TEXT)
    private String language;

    /**
     * game park version
     */
    @SqliteColumn(type = SqliteType.TEXT)
    private String gameParkVersion;

    /**
     * editor version
     */
    @SqliteColumn(type = SqliteType.TEXT)
    private String editorVersion;

    /**
     * switch of check config
     */
    @SqliteColumn(type = SqliteType.TEXT)
    private String enableCheckConfig;

    /**
     * creation time
     */
    @SqliteColumn(type = SqliteType.TEXT)
    private String createTime;

    /**
     * update time
     */
    @SqliteColumn(type = SqliteType.TEXT)
    private String updateTime;
}
