/*
 * Opens one SQLite file per database name and maps annotated classes onto tables in it. Static
 * getDB/table calls cache SqliteDB instances by database name; each instance caches Table objects
 * by their full table name. Every statement runs on a single non-autocommit connection, wrapped by
 * stat/preStat in a transaction unless one is already open, so commit or rollback happens once at
 * the outermost call. A table's name carries a SHA-1 of its create SQL, so a schema change maps
 * the class to a fresh table, created on first use.
 */
package com.obranex.lib.smith.sqlite;

import com.alibaba.fastjson.JSON;
import com.obranex.lib.smith.easy.EasyString;
import com.obranex.lib.smith.sqlite.a.SqliteColumn;
import com.obranex.lib.smith.sqlite.a.SqliteTable;
import com.obranex.lib.smith.sqlite.column.SqliteColumnFieldHandler;
import com.obranex.lib.smith.utils.Hash;
import com.obranex.lib.smith.utils.Reflector;
import com.obranex.lib.smith.utils.SnakeCase;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqliteDB {
    /**
     * Shared logger named "sqlite"; statements are logged at debug level, CREATE statements at
     * info.
     */
    private static final Logger log = LoggerFactory.getLogger("sqlite");

    /**
     * One UPDATE entry for update(List): the SET text and an optional WHERE text, where an empty
     * where leaves out the WHERE clause.
     */
    public static class SetterAndWhere {
        public String setter, where;

        public SetterAndWhere(String s, String w) {
            setter = s;
            where = w;
        }
    }

    /***************** S: 最方便的，直接使用的方法 ******************/

    private final static Map<String, SqliteDB> CACHE = new HashMap<>();

    public static <T> SqliteDB getDB(Class<T> cls) {
        SqliteTable tab = Reflector.Annotation.findFirst(cls, SqliteTable.class);
        if (tab == null) {
            throw new RuntimeException(String.format("should set @SqliteTable on %s when build SqliteDB", cls));
        }
        if (EasyString.isEmpty(tab.database())) {
            throw new RuntimeException(String.format("should set @SqliteTable.database to empty on %s when build SqliteDB", cls));
        }
        return getDB(tab.database());
    }

    /**
     * Creating and storing happen under the CACHE lock, so two callers asking for the same name
     * get one SqliteDB and one connection.
     */
    public static <T> SqliteDB getDB(String name) {
        //从缓存中获取
        synchronized (CACHE) {
            if (!CACHE.containsKey(name)) {
                CACHE.put(name, new SqliteDB(name));
            }
        }
        return CACHE.get(name);
    }

    public static <T> Table<T> table(Class<T> cls) {
        return getDB(cls).getTable(cls);
    }

    public static <T> Table<T> table(Class<T> cls, String name) {
        return getDB(cls).getTable(cls, name);
    }

    /***************** E: 最方便的，直接使用的方法 ******************/

    public static File dir = new File("sqlite_database");

    /***************** S: DB ******************/
    private final Connection connection;
    private final String database;

    /**
     * Reads the static dir at construction, so a new dir applies only to databases opened
     * afterwards; the directory is created if missing, and a plain file at that path is rejected.
     */
    @SneakyThrows
    public SqliteDB(String database) {
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new RuntimeException("mkdirs failed for " + dir.getCanonicalPath());
            }
        }
        if (dir.isFile()) {
            throw new RuntimeException(dir.getCanonicalPath() + " is a file");
        }
        this.database = database;
        // For database "main" with the default dir this gives jdbc:sqlite:sqlite_database/main.DB.
        String jdbcUrl = "jdbc:sqlite:" + dir + "/" + database + ".DB";
        connection = DriverManager.getConnection(jdbcUrl);
        // With autocommit off, nothing is stored until transactionalWithResult calls commit.
        connection.setAutoCommit(false);
    }

    /**
     * Runs the callback on a fresh Statement; outside a transaction it opens one, so a single stat
     * call commits on success and rolls back if the callback throws.
     */
    public synchronized <Result> Result stat(IOnStatement<Statement, Result> on) {
        if (isInTransactional) {
            return statForTransactional(on);
        } else {
            return transactionalWithResult(() -> statForTransactional(on));
        }
    }

    @SneakyThrows
    private synchronized <Result> Result statForTransactional(IOnStatement<Statement, Result> on) {
        try (final Statement statement = connection.createStatement()) {
            return on.on(statement);
        }
    }

    /**
     * Same as stat but with a PreparedStatement for the given SQL, whose parameters the callback
     * binds before executing.
     */
    public synchronized <Result> Result preStat(String sql, IOnStatement<PreparedStatement, Result> on) {
        if (isInTransactional) {
            return preStatForTransactional(sql, on);
        } else {
            return transactionalWithResult(() -> preStatForTransactional(sql, on));
        }
    }

    @SneakyThrows
    private synchronized <Result> Result preStatForTransactional(String sql, IOnStatement<PreparedStatement, Result> on) {
        try (final PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.clearParameters();
            return on.on(statement);
        }
    }

    /**
     * True while the outermost transactional call is running; nested calls from the same thread
     * see it and run without their own commit.
     */
    private volatile boolean isInTransactional = false;

    /**
     * Nested calls return on.on() directly, so only the outermost call commits or rolls back. Any
     * Throwable rolls back the whole transaction and is rethrown, and the flag is reset in finally
     * either way.
     */
    @SneakyThrows
    public synchronized <Result> Result transactionalWithResult(IOnTransactionalWithResult<Result> on) {
        //已经在事务中了，直接调用就是了
        if (isInTransactional) {
            return on.on();
        }
        try {
            isInTransactional = true;
            Result result = on.on();
            connection.commit();
            return result;
        } catch (Throwable th) {
            connection.rollback();
            throw th;
        } finally {
            isInTransactional = false;
        }
    }

    /**
     * Adapter for callbacks with no result; the dummy true is discarded.
     */
    public synchronized void transactional(IOnTransactional on) {
        transactionalWithResult(() -> {
            on.on();
            return true;
        });
    }

    /***************** E: DB ******************/

    /***************** S: Table ******************/

    public class Table<T> {
        /**
         * Full table name, including the hash suffix and any extra name part.
         */
        private final String table;
        private final Class<T> cls;
        private final SqlBuilder sqlBuilder;
        /**
         * Column handlers sorted by name; InsertOrIgnore relies on this order for both column list
         * and parameter indexes.
         */
        private final List<SqliteColumnFieldHandler> cFields;

        Table(String table, Class<T> cls) {
            this.table = table;
            this.cls = cls;
            this.sqlBuilder = new SqlBuilder(table);
            this.cFields = SqliteDB.getColumnFields(cls);
            // The table is created on first Table construction if sqlite_master has no entry for
            // it.
            if (!this.exists()) {
                this.create();
            }
        }

        public boolean exists() {
            return stat(s -> {
                // Returns true when the sqlite_master query yields at least one row.
                String sql = String.format("SELECT `name` FROM `sqlite_master` WHERE `type` = 'table' AND `name` = '%s';", table);
                log.debug("[{}]{}", database, sql);
                return s.executeQuery(sql).next();
            });
        }

        public void transactional(IOnTransactional on) {
            SqliteDB.this.transactional(on);
        }

        public void drop() {
            SqliteDB.this.stat(s -> {
                String sql = String.format("DROP TABLE `%s`", table);
                log.debug("[{}]{}", database, sql);
                return s.executeUpdate(sql);
            });
        }

        public boolean create() {
            //创建table
            return SqliteDB.this.stat(s -> {
                // Recomputes the handlers instead of using cFields, and sends the table and index
                // statements together in a single executeUpdate call.
                List<SqliteColumnFieldHandler> columnFields = getColumnFields(cls);
                String sql = sqlBuilder.getCreateSql(columnFields) + sqlBuilder.getCreateIndexSql(columnFields);
                log.info("[{}]{}", database, sql);
                s.executeUpdate(sql);
                return true;
            });
        }

        /**
         * All rows share one transaction, so they are committed together or, if one insert throws,
         * all are rolled back.
         */
        public void insertOrIgnore(Collection<T> objects) {
            transactional(() -> {
                for (T object : objects) {
                    insertOrIgnore(object);
                }
            });
        }

        public void insertOrIgnore(T object) {
            new InsertOrIgnore().execute(object);
        }

        public class InsertOrIgnore {
            /**
             * Builds one placeholder per column in cFields order; columns a and b give INSERT OR
             * IGNORE INTO `t` (a,b) VALUES (?,?);.
             */
            public String sql() {
                StringBuilder columns = new StringBuilder();
                for (SqliteColumnFieldHandler cField : cFields) {
                    columns.append(cField.name).append(",");
                }
                columns.setLength(columns.length() - 1);
                StringBuilder values = new StringBuilder();
                for (SqliteColumnFieldHandler cField : cFields) {
                    values.append("?,");
                }
                values.setLength(values.length() - 1);
                //TODO 设计上需要确定插入字段的顺序和值
                String sql = String.format("INSERT OR IGNORE INTO `%s` (%s) VALUES (%s);", table, columns, values);
                log.debug("[{}]{}", database, sql);
                return sql;
            }

            public void execute(T object) {
                // The SQL is rebuilt and reprepared for each object; the callback's false result
                // is unused.
                preStat(sql(), s -> {
                    this.execute(s, object);
                    return false;
                });
            }

            @SneakyThrows
            private void execute(PreparedStatement s, T object) {
                for (int i = 0; i < cFields.size(); i++) {
                    SqliteColumnFieldHandler cField = cFields.get(i);
                    final Object v = cField.getValue(object);
                    // JDBC parameters are 1-based, so column i of cFields binds at i + 1.
                    int index = i + 1;
                    // Null field values are skipped and their parameter is never bound.
                    if (v != null) {
                        switch (cField.type) {
                            case INTEGER:
                                long value = ((Number) v).longValue();
                                // An autoincrement INTEGER column holding 0 is likewise left
                                // unbound.
                                if (cField.column.autoincrement() && value == 0) {
                                    break;
                                }
                                s.setLong(index, value);
                                log.debug("{} = {}", cField.name, v);
                                break;
                            case TEXT:
                                //非字符串的值以 json 存储
                                if (v instanceof CharSequence) {
                                    // CharSequence values are stored as their text; any other
                                    // value is stored as fastjson JSON text.
                                    s.setString(index, String.valueOf(v));
                                } else {
                                    s.setString(index, JSON.toJSONString(v));
                                }
                                log.debug("{} = {}", cField.name, v);
                                break;
                            case BLOB:
                                // byte[] is stored as is; any other value is stored as the UTF-8
                                // bytes of its toString().
                                if (v.getClass() == byte[].class) {
                                    s.setBytes(index, (byte[]) v);
                                } else {
                                    s.setBytes(index, v.toString().getBytes(StandardCharsets.UTF_8));
                                }
                                break;
                            case REAL:
                            case NUMERIC:
                                // REAL and NUMERIC both bind as double, so a long above 2^53 loses
                                // precision.
                                s.setDouble(index, ((Number) v).doubleValue());
                                log.debug("{} = {}", cField.name, v);
                                break;
                        }
                    }
                }
                s.executeUpdate();
            }
        }

        /**
         * The wheres text is inserted verbatim after WHERE, so it must be a complete SQL
         * condition.
         */
        public void delete(String wheres) {
            stat(s -> {
                String sql = String.format("DELETE FROM `%s` WHERE %s", table, wheres);
                log.debug("[{}]{}", database, sql);
                s.executeUpdate(sql);
                return true;
            });
        }

        public void update(String setters) {
            // An empty wheres makes update touch every row.
            update(setters, "");
        }

        public void update(String setters, String wheres) {
            stat(s -> {
                String sql =
                        EasyString.isEmpty(wheres) ?
                                String.format("UPDATE `%s` SET %s", table, setters)
                                :
                                String.format("UPDATE `%s` SET %s WHERE %s", table, setters, wheres);
                log.debug("[{}]{}", database, sql);
                s.executeUpdate(sql);
                return true;
            });
        }

        /**
         * Joins every entry into one string, each statement ending in ";", and passes it to one
         * executeUpdate; two entries give UPDATE `t` SET a=1 WHERE id=1;UPDATE `t` SET a=2;.
         */
        public void update(List<SetterAndWhere> settersAndWheres) {
            stat(s -> {
                String sql = "";
                for (int i = 0; i < settersAndWheres.size(); i++) {
                    String statement =
                            EasyString.isEmpty(settersAndWheres.get(i).where) ?
                                    String.format("UPDATE `%s` SET %s", table, settersAndWheres.get(i).setter)
                                    :
                                    String.format("UPDATE `%s` SET %s WHERE %s", table, settersAndWheres.get(i).setter, settersAndWheres.get(i).where);
                    sql = sql + statement + ";";
                }
                log.debug("[{}]{}", database, sql);
                s.executeUpdate(sql);
                return true;
            });
        }

        /**
         * MAX over no rows yields SQL NULL, which getLong reads as 0, so an empty table or no
         * matching row returns 0.
         */
        public long maxOf(String column) {
            return maxOf(column, "");
        }

        public long maxOf(String column, String wheres) {
            return stat(s -> {
                String sql = EasyString.isEmpty(wheres) ?
                        String.format("SELECT MAX(`%s`) FROM `%s`", column, table)
                        :
                        String.format("SELECT MAX(`%s`) FROM `%s` WHERE %s", column, table, wheres);
                log.debug("[{}]{}", database, sql);
                ResultSet rs = s.executeQuery(sql);
                if (rs.next()) {
                    return rs.getLong(1);
                }
                return 0L;
            });
        }

        /**
         * Counts all rows; count(wheres) adds a WHERE clause when wheres is not empty.
         */
        public long count() {
            return count("");
        }

        public long count(String wheres) {
            return stat(s -> {
                String sql = EasyString.isEmpty(wheres) ?
                        String.format("SELECT count(1) FROM `%s`", table)
                        :
                        String.format("SELECT count(1) FROM `%s` WHERE %s", table, wheres);
                log.debug("[{}]{}", database, sql);
                ResultSet rs = s.executeQuery(sql);
                if (rs.next()) {
                    return rs.getLong(1);
                }
                return 0L;
            });
        }

        /**
         * " LIMIT 1" is appended to the condition; an empty wheres becomes "1 LIMIT 1" so the
         * WHERE clause stays valid. Returns the first row or null when none match.
         */
        public T select1(String wheres) {
            for (T t : select((EasyString.isEmpty(wheres) ? "1" : wheres) + " LIMIT 1")) {
                return t;
            }
            return null;
        }

        /**
         * The class needs a public no-argument constructor; each row becomes a new instance filled
         * column by column, read by column name with a getter chosen by the column's type.
         */
        public List<T> select(String wheres) {
            return stat(s -> {
                List<T> list = new LinkedList<>();
                String sql = String.format("SELECT * FROM `%s`", table);
                if (EasyString.notEmpty(wheres)) {
                    sql += " WHERE " + wheres;
                }
                log.debug("[{}]{}", database, sql);
                ResultSet rs = s.executeQuery(sql);
                while (rs.next()) {
                    T o = cls.getConstructor().newInstance();
                    list.add(o);
                    //每次都反射取字段数据肯定是不推荐的，后续要优化
                    List<SqliteColumnFieldHandler> cFields = getColumnFields(cls);
                    for (SqliteColumnFieldHandler cField : cFields) {
                        switch (cField.type) {
                            case INTEGER:
                                // getLong and getDouble return 0 for SQL NULL, so a null INTEGER
                                // or REAL column sets 0 rather than null.
                                cField.setInteger(o, rs.getLong(cField.name));
                                break;
                            case TEXT:
                                cField.setString(o, rs.getString(cField.name));
                                break;
                            case BLOB:
                                cField.setBlob(o, rs.getBytes(cField.name));
                                break;
                            case REAL:
                            case NUMERIC:
                                cField.setReal(o, rs.getDouble(cField.name));
                                break;
                        }
                    }
                }
                return list;
            });
        }
    }

    /**
     * Keyed only by full table name, so a later call with another class mapping to the same name
     * gets the first cached Table.
     */
    private final Map<String, Table<?>> TAB_CACHE = new HashMap<>();

    /**
     * Construction, which may run CREATE TABLE, happens under the TAB_CACHE lock, so a table is
     * created once per name.
     */
    private <T> Table<T> getTableRaw(Class<T> cls, String tab) {
        //从缓存中获取
        synchronized (TAB_CACHE) {
            if (!TAB_CACHE.containsKey(tab)) {
                TAB_CACHE.put(tab, new Table<T>(tab, cls));
            }
        }
        //noinspection unchecked
        return (Table<T>) TAB_CACHE.get(tab);
    }

    public <T> Table<T> getTable(Class<T> cls) {
        //是否有机会把表名缓存一下？好像是可以的
        String tab = getTableBaseName(cls) + "_" + tableOnlyId(cls);
        // For class UserInfo with no table set, the name is user_info_ followed by the
        // 40-hex-digit SHA-1 from tableOnlyId.
        return getTableRaw(cls, tab);
    }

    /**
     * Same as getTable(cls) with "_" and the given name appended, giving separate tables that
     * share one schema.
     */
    public <T> Table<T> getTable(Class<T> cls, String name) {
        //是否有机会把表名缓存一下？好像是可以的
        String tab = getTableBaseName(cls) + "_" + tableOnlyId(cls) + "_" + name;
        return getTableRaw(cls, tab);
    }

    private static String getTableBaseName(Class<?> cls) {
        SqliteTable tab = Reflector.Annotation.findFirst(cls, SqliteTable.class);
        String name;
        if (tab == null || EasyString.isEmpty(tab.table())) {
            name = cls.getSimpleName();
        } else {
            name = tab.table();
        }
        return SnakeCase.fromCamel(name);
    }

    private static List<SqliteColumnFieldHandler> getColumnFields(Class<?> cls) {
        List<SqliteColumnFieldHandler> cFields = new LinkedList<>();
        for (Field field : Reflector.Field.findAll(cls)) {
            SqliteColumn column = field.getAnnotation(SqliteColumn.class);
            if (column == null) {
                continue;
            }
            cFields.add(new SqliteColumnFieldHandler(field, column));
        }
        // Sorting by name makes the column order, and therefore the create SQL and its hash, not
        // depend on the order reflection returns fields.
        cFields.sort(Comparator.comparing(o -> o.name));
        return cFields;
    }

    /**
     * Builds the create and index SQL with an empty table name, so the hash depends only on column
     * definitions and indexes; any change there gives a new table name.
     */
    private String tableOnlyId(Class<?> cls) {
        //以建表和建索引语句的 sha1 作为表名的唯一后缀
        List<SqliteColumnFieldHandler> columnFields = getColumnFields(cls);
        SqlBuilder sqlBuilder = new SqlBuilder("");
        String s = sqlBuilder.getCreateSql(columnFields) + sqlBuilder.getCreateIndexSql(columnFields);
        log.debug("[{}] only id base: {}\n {}", database, cls, s);
        // Lower-case hex SHA-1 of the UTF-8 bytes of that SQL.
        String onlyId = Hash.sha1.handle(s, StandardCharsets.UTF_8).lower();
        log.debug("[{}] only id: {}\n {}", database, cls, onlyId);
        return onlyId;
    }
    /***************** E: Table ******************/

    /***************** S: Interface ******************/
    public interface IOnTransactional {
        void on() throws SQLException, NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException;
    }

    public interface IOnTransactionalWithResult<Result> {
        Result on() throws SQLException, NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException;
    }

    public interface IOnStatement<Stat, Result> {
        Result on(Stat stat) throws SQLException, NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException;
    }
    /***************** E: Interface ******************/
}
