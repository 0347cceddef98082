/*
 * Holds the database name that each table class under dao passes to @SqliteTable.
 */
package com.obranex.lib.smith.repo.asset;

public class Const {

    public static final String DATABASE = "ASSET_REPO";

}
