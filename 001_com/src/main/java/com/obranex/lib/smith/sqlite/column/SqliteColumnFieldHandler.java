/*
 * Binds one field carrying SqliteColumn to a resolved column name and SQLite type, and builds that
 * column's definition text from the annotation's flags.
 */
package com.obranex.lib.smith.sqlite.column;

import com.obranex.lib.smith.easy.EasyString;
import com.obranex.lib.smith.sqlite.a.SqliteColumn;
import com.obranex.lib.smith.sqlite.e.SqliteType;
import com.obranex.lib.smith.utils.SnakeCase;

import java.lang.reflect.Field;

public class SqliteColumnFieldHandler extends SqliteFieldHandler {

    public final SqliteColumn column;
    public final String name;
    public final SqliteType type;

    public SqliteColumnFieldHandler(Field field, SqliteColumn column) {
        super(field);
        this.column = column;
        // An empty annotation value falls back to the field name passed through
        // SnakeCase.fromCamel.
        this.name = EasyString.isEmpty(column.value()) ? SnakeCase.fromCamel(field.getName()) : column.value();
        // AUTO is resolved here through SqliteType.infer, which never returns AUTO, so type is
        // always concrete.
        this.type = column.type() == SqliteType.AUTO ? SqliteType.infer(field.getType()) : column.type();
    }

    public String getCreateInfo() {
        String primaryKey = column.id() ? "PRIMARY KEY" : "";
        String autoIncrement = column.autoincrement() ? "AUTOINCREMENT" : "";
        String notNull = column.notnull() ? "NOT NULL" : "";
        // Unset flags become empty strings but keep their separating spaces, e.g. a plain long
        // field named id gives "`id` INTEGER" followed by three spaces.
        return String.format("`%s` %s %s %s %s", name, type, primaryKey, autoIncrement, notNull);
    }
}
