package com.obranex.launcher.repository;

import com.obranex.lib.smith.sqlite.SqliteDB;
import com.obranex.lib.smith.sqlite.a.SqliteColumn;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * @description com.obranex.launcher.repository.BaseRepository
 */
public interface BaseRepository<T> {

    /**
     * 获取table
     *
     * @return table
     */
    SqliteDB.Table<T> getTable();

    /**
     * 插入一个实体
     *
     * @param entity 入参
     * @return 当前插入实体
     */
    default T insert(T entity) {
        // insertOrIgnore may skip the row on a conflict, yet the passed entity is returned either
        // way.
        getTable().insertOrIgnore(entity);
        return entity;
    }

    /**
     * 删除一个实体
     *
     * @param where 删除条件
     * @return entity
     */
    default T deleteOne(T where) {
        SqliteDB.Table<T> table = getTable();
        // Reads the row before deleting it so it can be returned; with a null or all-null where
        // the clause is empty.
        T entity = selectOne(where);
        // The delete uses a clause built from the row read, its non-null annotated fields joined
        // with AND.
        if (Objects.nonNull(entity)) {
            table.delete(generateClause(entity, field -> buildCondition(field, entity, " AND ")));
        }
        return entity;
    }

    /**
     * 删除所有实体
     *
     * @param where 删除条件
     * @return entity
     */
    default List<T> deleteAll(T where) {
        List<T> entities = selectAll(where);
        getTable().delete(generateClause(where, field -> buildCondition(field, where, " AND ")));
        return entities;
    }

    /**
     * 更新实体
     *
     * @param setter 需要更新的内容
     * @param where  where条件
     * @return 更新后的实体
     */
    default T update(T setter, T where) {
        SqliteDB.Table<T> table = getTable();
        // The setter's non-null annotated fields become a comma list, e.g. "`project_status` = 1".
        String updateSql = generateClause(setter, field -> buildCondition(field, setter, ", "));
        String whereSql = generateClause(where, field -> buildCondition(field, where, " AND "));
        table.update(updateSql, whereSql);
        // Reads back using the original where, so if the setter changed a where column the updated
        // row is not found.
        return selectOne(where);
    }

    /**
     * 查询一个实体
     *
     * @param where 查询条件
     * @return entity
     */
    default T selectOne(T where) {
        return getTable().select1(generateClause(where, field -> buildCondition(field, where, " AND ")));
    }

    /**
     * 查询所有实体
     *
     * @param where 查询条件
     * @return list of entity
     */
    default List<T> selectAll(T where) {
        return getTable().select(generateClause(where, field -> buildCondition(field, where, " AND ")));
    }

    /**
     * 生成条件语句
     *
     * @param obj                实体类
     * @param conditionGenerator 条件生成器
     * @return 条件语句
     */
    default String generateClause(T obj, Function<Field, String> conditionGenerator) {
        // A null entity yields an empty clause, which the table methods get unfiltered.
        if (Objects.isNull(obj)) {
            return "";
        }
        Class<?> entityClazz = obj.getClass();
        // Only fields declared on the entity class itself are read; inherited fields are skipped.
        Field[] declaredFields = entityClazz.getDeclaredFields();
        StringBuilder clauseBuilder = new StringBuilder();
        for (Field declaredField : declaredFields) {
            declaredField.setAccessible(true);
            SqliteColumn annotation = declaredField.getAnnotation(SqliteColumn.class);
            if (Objects.nonNull(annotation)) {
                String condition = conditionGenerator.apply(declaredField);
                // Null from the generator means the field was null and takes no part in the
                // clause.
                if (Objects.nonNull(condition)) {
                    clauseBuilder.append(condition);
                }
            }
        }
        if (clauseBuilder.length() > 0) {
            // Each condition starts with its delimiter, so only the leading one is stripped, e.g.
            // " AND `a` = 1 AND `b` = 2" becomes "`a` = 1 AND `b` = 2".
            return clauseBuilder.toString().replaceFirst("^( AND |AND |, )", "");
        }
        return clauseBuilder.toString();
    }

    /**
     * 构建条件
     *
     * @param declaredField 字段
     * @param obj           where 条件
     * @param delimiter     分隔符
     * @return 条件语句
     */
    default String buildCondition(Field declaredField, T obj, String delimiter) {
        try {
            Object value = declaredField.get(obj);
            // Null fields are left out, so a where entity can't match on a NULL column.
            if (!Objects.nonNull(value)) {
                return null;
            }
            String dbFieldName = getDbFieldName(declaredField);
            // Strings and Booleans are quoted with doubled single quotes; other values such as
            // numbers are written by toString unquoted.
            if (value instanceof String | value instanceof Boolean) {
                return String.format("%s`%s` = '%s'", delimiter, dbFieldName,
                        String.valueOf(value).replace("'", "''"));
            }
            return String.format("%s`%s` = %s", delimiter, dbFieldName, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Failed to access field value", e);
        }
    }

    /**
     * 根据java字段获取组装数据库字段名
     *
     * @param field 字段
     * @return 数据库字段名
     */
    default String getDbFieldName(Field field) {
        String fieldName = field.getName();
        // Column name is the camelCase name split and lowercased with underscores, e.g.
        // projectStatus becomes project_status.
        return Stream.of(StringUtils.splitByCharacterTypeCamelCase(fieldName)).map(s -> s.toLowerCase(Locale.ROOT)).collect(Collectors.joining("_"));
    }
}
