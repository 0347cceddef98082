package com.obranex.launcher.entity;

import com.obranex.lib.smith.sqlite.a.SqliteColumn;
import com.obranex.lib.smith.sqlite.a.SqliteTable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A remote call that timed out twice, kept to be sent again. headers and body are JSON text;
 * responseStatus is 0 while pending and 1 once sent. Times are seconds (LocalDateTimeUtil).
 */
@Data
@NoArgsConstructor
@SqliteTable(database = "launcher")
public class RequestTimeout {
    @SqliteColumn(id = true, autoincrement = true)
    private Long id;
    @SqliteColumn
    private String url;
    @SqliteColumn
    private String method;
    @SqliteColumn
    private String headers;
    @SqliteColumn
    private String body;
    @SqliteColumn
    private Integer responseCode;
    /**
     * The field initialiser also applies to the no-args constructor, so a new row starts pending.
     */
    @SqliteColumn
    private Integer responseStatus = 0;
    /**
     * Seconds, not milliseconds; mixing the two units breaks age comparisons.
     */
    @SqliteColumn
    private Long createTime;
    @SqliteColumn
    private Long updateTime;
}
