package com.obranex.launcher.entity;

import com.obranex.lib.smith.sqlite.a.SqliteColumn;
import com.obranex.lib.smith.sqlite.a.SqliteTable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The signed-in user of a distribution and environment. Times are seconds (LocalDateTimeUtil).
 */
@Data
@NoArgsConstructor
@SqliteTable(database = "launcher")
public class UserInfo {
    @SqliteColumn(id = true, autoincrement = true)
    private Long id;
    @SqliteColumn
    private String distribution;
    /**
     * Named environment here but env in TokenInfo and LauncherInfo; queries must use the right
     * column name.
     */
    @SqliteColumn
    private String environment;
    @SqliteColumn
    private String userId;
    /**
     * account source
     */
    @SqliteColumn
    private String source;
    /**
     * web3 wallet address
     */
    @SqliteColumn
    private String walletAddress;
    /**
     * Seconds, while ApplicationStatus stores ISO date-time text.
     */
    @SqliteColumn
    private Long createTime;
    @SqliteColumn
    private Long updateTime;
}
