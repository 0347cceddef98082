/*
 * Builds SQLite DDL text for one table from a list of column handlers: a CREATE TABLE statement
 * assembled from each handler's create info, then CREATE INDEX and CREATE UNIQUE INDEX statements
 * grouped by the index names that each column's annotation lists. The table name given at
 * construction is written into every statement and into each index name.
 */
package com.obranex.lib.smith.sqlite;

import com.obranex.lib.smith.sqlite.column.SqliteColumnFieldHandler;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SqlBuilder {
    public final String table;

    public SqlBuilder(String table) {
        this.table = table;
    }

    /**
     * Each handler adds "\n\t<createInfo>," and the last comma is then cut, so for table t and
     * handlers giving `id` INTEGER and `name` TEXT the result is CREATE TABLE `t` (\n\t`id`
     * INTEGER,\n\t`name` TEXT);\n.
     */
    public String getCreateSql(List<SqliteColumnFieldHandler> columnFields) {
        StringBuilder info = new StringBuilder();
        for (SqliteColumnFieldHandler cField : columnFields) {
            info.append("\n\t"+ cField.getCreateInfo()+',');
        }
        // An empty list leaves the length at 0, so this call becomes setLength(-1) and throws.
        info.setLength(info.length() - 1);
        return String.format("CREATE TABLE `%s` (%s);\n", table, info);
    }

    public String getCreateIndexSql(List<SqliteColumnFieldHandler> columnFields) {
        class IndexHandler {
            /**
             * Collects column names under each index name they list; a linked set keeps first-seen
             * order and drops a column listed twice for the same index.
             */
            void parse(String field, String[] indexSrc, Map<String, LinkedHashSet<String>> indexMap) {
                for (String index : indexSrc) {
                    if (!indexMap.containsKey(index)) {
                        indexMap.put(index, new LinkedHashSet<>());
                    }
                    Set<String> names = indexMap.get(index);
                    names.add(field);
                }
            }
            void output(StringBuilder result, String createType, Map<String, LinkedHashSet<String>> indexMap) {
                for (Map.Entry<String, LinkedHashSet<String>> entry : indexMap.entrySet()) {
                    // For table t and index x listed by columns a then b, this emits CREATE INDEX
                    // `idx_t_x` ON `t` (a,b);.
                    String index = entry.getKey();
                    Set<String> columns = entry.getValue();
                    /**
                     * create index
                     */
                    String sql = String.format("CREATE %s `idx_%s_%s` ON `%s` (%s);\n", createType, table, index, table, String.join(",", columns));
                    result.append(sql);
                }
            }
        }
        IndexHandler handler = new IndexHandler();
        Map<String, LinkedHashSet<String>> indices = new LinkedHashMap<>();
        Map<String, LinkedHashSet<String>> uniques = new LinkedHashMap<>();
        for (SqliteColumnFieldHandler cField : columnFields) {
            // Plain and unique index names go to separate maps, so one name can appear in both and
            // yields one statement of each kind.
            handler.parse(cField.name, cField.column.index(), indices);
            handler.parse(cField.name, cField.column.unique(), uniques);
        }
        StringBuilder result = new StringBuilder();
        handler.output(result, "INDEX", indices);
        handler.output(result, "UNIQUE INDEX", uniques);
        return result.toString();
    }
}
