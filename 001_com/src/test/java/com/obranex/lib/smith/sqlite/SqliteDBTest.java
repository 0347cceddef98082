/*
 * Tests SqliteDB's mapping of annotated classes to tables. SqliteTable names the database file and
 * optionally the table, SqliteColumn marks the stored fields, and SqliteDB.table returns a typed
 * Table for insert, select, update, count, delete and transactions. All tests share one database
 * file in a class-level temp dir set in BeforeAll. The tests that write rows use the default table
 * or the suffixes "nulls" and "tx", so their rows stay apart.
 */
package com.obranex.lib.smith.sqlite;

import com.obranex.lib.smith.sqlite.a.SqliteColumn;
import com.obranex.lib.smith.sqlite.a.SqliteTable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SqliteDBTest {
    /**
     * The dir is static so BeforeAll can assign it to SqliteDB.dir before any table is opened.
     */
    @TempDir
    static File dir;

    @SqliteTable(database = "smith_sqlite_test")
    public static class LaunchInfo {
        /**
         * The id autoincrements, so the first two inserted rows get ids 1 and 2.
         */
        @SqliteColumn(id = true, autoincrement = true)
        public long id;
        /**
         * The index named "open" shows up in sqlite_master under a name ending in _open, which the
         * count query below checks.
         */
        @SqliteColumn(index = "open")
        public String openId;
        @SqliteColumn
        public int gameParkVersion;
        @SqliteColumn
        public boolean enabled;
        @SqliteColumn
        public double score;
        @SqliteColumn
        public List<String> tags;
        @SqliteColumn
        public byte[] data;
        /**
         * This field has no SqliteColumn, so it is not stored.
         */
        public String notStored = "x";

        public LaunchInfo() {
        }

        LaunchInfo(String openId, int version) {
            this.openId = openId;
            this.gameParkVersion = version;
            this.enabled = true;
            this.score = 1.5;
            this.tags = Arrays.asList("express", "b c");
            this.data = new byte[]{1, 2, 3};
        }
    }

    /**
     * The table name "EmptyRows" turns up as empty_rows at the start of the stored table name.
     */
    @SqliteTable(database = "smith_sqlite_test", table = "EmptyRows")
    public static class Other {
        @SqliteColumn
        public String name;

        public Other() {
        }
    }

    @BeforeAll
    static void setDir() {
        SqliteDB.dir = dir;
    }

    @Test
    void rowsGoThroughAnnotatedClasses() {
        SqliteDB.Table<LaunchInfo> table = SqliteDB.table(LaunchInfo.class);
        // The file name is the annotation's database name plus ".DB".
        assertTrue(new File(dir, "smith_sqlite_test.DB").isFile());
        table.insertOrIgnore(Arrays.asList(new LaunchInfo("a", 1), new LaunchInfo("b", 2)));
        assertEquals(2, table.count());

        // Conditions are raw SQL WHERE text over snake-case column names, so openId is written as
        // open_id.
        List<LaunchInfo> rows = table.select("open_id = 'a'");
        assertEquals(1, rows.size());
        LaunchInfo a = rows.get(0);
        assertEquals(1, a.id);
        assertEquals(1, a.gameParkVersion);
        assertTrue(a.enabled);
        assertEquals(1.5, a.score);
        assertEquals(Arrays.asList("express", "b c"), a.tags);
        // The List<String> and byte[] columns come back with the same values.
        assertArrayEquals(new byte[]{1, 2, 3}, a.data);

        table.update("game_park_version = 7", "open_id = 'a'");
        assertEquals(7, table.select1("open_id = 'a'").gameParkVersion);
        assertEquals(2, table.maxOf("id"));
        // Each SetterAndWhere applies its own SET clause under its own WHERE clause.
        table.update(Arrays.asList(new SqliteDB.SetterAndWhere("game_park_version = 8", "open_id = 'a'"), new SqliteDB.SetterAndWhere("game_park_version = 9", "open_id = 'b'")));
        assertEquals(8, table.select1("open_id = 'a'").gameParkVersion);
        assertEquals(9, table.select1("open_id = 'b'").gameParkVersion);
        long indices = SqliteDB.getDB(LaunchInfo.class).stat(s -> {
            // The % in the pattern matches whatever sits between the table prefix and the index
            // name.
            ResultSet rs = s.executeQuery("SELECT count(1) FROM sqlite_master WHERE type = 'index' AND name LIKE 'idx_launch_info_%_open'");
            return rs.next() ? rs.getLong(1) : 0L;
        });
        assertEquals(1, indices);
        table.delete("open_id = 'b'");
        assertEquals(1, table.count());
        assertEquals(0, table.count("open_id = 'b'"));
    }

    @Test
    void tableNamesComeFromSnakeCaseAndTheSchema() {
        SqliteDB.table(LaunchInfo.class);
        // The second argument is added to the table name, as the _v2 ending below shows.
        SqliteDB.table(Other.class, "v2");
        List<String> names = SqliteDB.getDB(LaunchInfo.class).stat(s -> {
            List<String> list = new ArrayList<>();
            ResultSet rs = s.executeQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%' ORDER BY name");
            while (rs.next()) list.add(rs.getString(1));
            return list;
        });
        // the hash covers the CREATE and INDEX SQL; a change would orphan the rows of existing databases
        assertTrue(names.contains("launch_info_70916515ac9f488174f26c3a304abfd771a96474"), names.toString());
        assertTrue(names.contains("empty_rows_43482ebb5dd7ad25ee6e1ffe873d024985a9e135_v2"), names.toString());
    }

    @Test
    void select1WithoutConditionAndNullIntoPrimitives() {
        // The "nulls" suffix gives a table of its own, so the single row inserted here is the only
        // one.
        SqliteDB.Table<LaunchInfo> table = SqliteDB.table(LaunchInfo.class, "nulls");
        table.insertOrIgnore(new LaunchInfo("c", 3));
        // An update without a condition sets every row.
        table.update("enabled = NULL, score = NULL, open_id = NULL");
        // An empty condition and null both select without a filter; NULL reads back as false in
        // the boolean, 0.0 in the double and null in the String.
        LaunchInfo c = table.select1("");
        assertFalse(c.enabled);
        assertEquals(0.0, c.score);
        assertEquals(null, c.openId);
        assertEquals(3, table.select1(null).gameParkVersion);
    }

    @Test
    void failedTransactionRollsBack() {
        SqliteDB.Table<LaunchInfo> table = SqliteDB.table(LaunchInfo.class, "tx");
        // The exception thrown inside transactional reaches the caller unchanged and the insert is
        // undone, so the table is left empty.
        assertThrows(IllegalStateException.class, () -> table.transactional(() -> {
            table.insertOrIgnore(new LaunchInfo("d", 4));
            throw new IllegalStateException("stop");
        }));
        assertEquals(0, table.count());
    }
}
