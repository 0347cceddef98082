package com.obranex.launcher.entity;

import com.obranex.lib.smith.sqlite.a.SqliteColumn;
import com.obranex.lib.smith.sqlite.a.SqliteTable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One token per type (universal, p12, player, editor) for each distribution and env.
 */
@Data
@NoArgsConstructor
@SqliteTable(database = "launcher")
public class TokenInfo {
    @SqliteColumn(id = true, autoincrement = true)
    private Long id;
    @SqliteColumn
    public String token;
    /**
     * token type, see TokenTypeEnum
     */
    @SqliteColumn
    public String type;
    /**
     * 1 once the token has expired
     */
    @SqliteColumn
    public Integer outdated;
    @SqliteColumn
    public String distribution;
    /**
     * env together with distribution and type selects the single token of its kind.
     */
    @SqliteColumn
    public String env;
}
