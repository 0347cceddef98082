package com.obranex.launcher.sqlite;

import com.obranex.lib.smith.sqlite.a.SqliteColumn;
import com.obranex.lib.smith.sqlite.a.SqliteTable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The stored version (ETag) of a web front end; type is a WebType name.
 */
@Data
@SqliteTable(database = "launcher")
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class WebVersion {
    @SqliteColumn(autoincrement = true, id = true)
    public Long id;
    /**
     * An ETag is an opaque string, so store and compare it exactly as received.
     */
    @SqliteColumn
    public String version;
    @SqliteColumn
    public String type;
    @SqliteColumn
    public String env;
    @SqliteColumn
    public String distribution;
}
