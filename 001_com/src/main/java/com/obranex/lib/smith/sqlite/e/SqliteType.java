/*
 * Lists SQLite column types, each paired with a java.sql.Types code, and maps a Java field class
 * to one of them.
 */
package com.obranex.lib.smith.sqlite.e;

import java.sql.Types;
import java.util.HashSet;
import java.util.Set;

public enum SqliteType {

    AUTO(-1),
    INTEGER(Types.BIGINT),
    TEXT(Types.VARCHAR),
    BLOB(Types.BLOB),
    REAL(Types.REAL),
    NUMERIC(Types.NUMERIC);

    /**
     * Both primitive and boxed forms are listed, since a field may be declared either way.
     */
    private static final Set<Class<?>> INTEGER_TYPES = new HashSet<>();

    static {
        INTEGER_TYPES.add(byte.class);
        INTEGER_TYPES.add(Byte.class);
        INTEGER_TYPES.add(short.class);
        INTEGER_TYPES.add(Short.class);
        INTEGER_TYPES.add(int.class);
        INTEGER_TYPES.add(Integer.class);
        INTEGER_TYPES.add(long.class);
        INTEGER_TYPES.add(Long.class);
    }

    public final int sqlType;

    SqliteType(int sqlType) {
        this.sqlType = sqlType;
    }

    /**
     * Checks run in order: the eight integral classes give INTEGER, any other Number subclass such
     * as Double or BigDecimal gives REAL, byte[] gives BLOB, and anything else gives TEXT.
     */
    public static SqliteType infer(Class<?> type) {
        if (INTEGER_TYPES.contains(type)) {
            return INTEGER;
        }

        if (Number.class.isAssignableFrom(type)) {
            return REAL;
        }

        if (byte[].class == type) {
            return BLOB;
        }

        return TEXT;
    }
}
