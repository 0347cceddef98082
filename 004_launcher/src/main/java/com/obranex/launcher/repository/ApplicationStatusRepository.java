/*
 * Reads and writes application status rows in the launcher SQLite table, one row per distribution.
 * saveOrUpdate looks the distribution up and either inserts a row stamped with the current ISO
 * date-time or runs an UPDATE built from the item's present fields. It then reads the row back.
 * Every value placed in SQL text passes through escape, and a new environment also overrides
 * server.env through RefreshConfigUtil.
 */
package com.obranex.launcher.repository;

import com.obranex.launcher.sqlite.ApplicationStatus;
import com.obranex.launcher.util.RefreshConfigUtil;
import com.obranex.lib.smith.sqlite.SqliteDB;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * @description com.obranex.launcher.repository.ApplicationStatusRepository
 */
@Component
public class ApplicationStatusRepository implements BaseRepository<ApplicationStatus> {

    /**
     * One table handle, built with the bean and returned by getTable for the shared BaseRepository
     * operations.
     */
    private final SqliteDB.Table<ApplicationStatus> applicationStatusTable = SqliteDB.table(ApplicationStatus.class);

    @Override
    public SqliteDB.Table<ApplicationStatus> getTable() {
        return applicationStatusTable;
    }

    @Resource
    private RefreshConfigUtil refreshConfigUtil;

    /**
     * 通过分发端查询应用状态
     *
     * @param distribution 分发端
     * @return 应用状态
     */
    public ApplicationStatus selectOneByDistribution(String distribution) {
        return applicationStatusTable.select1(String.format("`distribution`= '%s'", escape(distribution)));
    }

    public ApplicationStatus selectOne() {
        // The condition 1=1 matches every row, so this returns whichever single row select1
        // yields, whatever its distribution.
        return applicationStatusTable.select1("1=1");
    }

    /**
     * 更新状态
     *
     * @param item entity
     * @return entity
     */
    public ApplicationStatus saveOrUpdate(ApplicationStatus item) {
        ApplicationStatus applicationStatus = selectOneByDistribution(item.getDistribution());
        String now = LocalDateTime.now().format(DateTimeFormatter.ISO_DATE_TIME);
        if (Optional.ofNullable(applicationStatus).isPresent()) {
            // On update only the columns prepareUpdate adds change, and create_time is left as it
            // was.
            String updateSql = prepareUpdate(item);
            applicationStatusTable.update(updateSql, "`distribution` = '" + escape(item.getDistribution()) + "'");
        } else {
            item.setCreateTime(now);
            item.setUpdateTime(now);
            applicationStatusTable.insertOrIgnore(item);
        }
        // The row is read back from the table, so the caller gets the stored values, including
        // columns the item left empty, rather than the item itself.
        return selectOneByDistribution(item.getDistribution());
    }


    /**
     * 预处理更新语句
     *
     * @param item 入参entity
     * @return 待更新sql
     */
    private String prepareUpdate(ApplicationStatus item) {
        // update_time is always set, and each other column is appended only when its value is
        // present. Example: launcherVersion "1.2" and role "dev" alone give `update_time` =
        // '<now>',`launcher_version` = '1.2',`role` = 'dev'.
        String result = String.format("`update_time` = '%s'", LocalDateTime.now().format(DateTimeFormatter.ISO_DATE_TIME));
        if (!StringUtils.isEmpty(item.getLauncherVersion())) {
            result = String.format("%s,`launcher_version` = '%s'", result, escape(item.getLauncherVersion()));
        }
        if (!StringUtils.isEmpty(item.getRole())) {
            result = String.format("%s,`role` = '%s'", result, escape(item.getRole()));
        }
        if (!StringUtils.isEmpty(item.getEnvironment())) {
            result = String.format("%s,`environment` = '%s'", result, escape(item.getEnvironment()));
            // Pushes the new environment into the running configuration as server.env before the
            // caller runs the row update.
            refreshConfigUtil.updateValue("server.env", item.getEnvironment());
        }
        if (!StringUtils.isEmpty(item.getLanguage())) {
            result = String.format("%s,`language` = '%s'", result, escape(item.getLanguage()));
        }
        if (!StringUtils.isEmpty(item.getEditorVersion())) {
            result = String.format("%s,`editor_version` = '%s'", result, escape(item.getEditorVersion()));
        }
        // Here only null is skipped, whereas the fields above are also skipped when empty.
        if (!Objects.isNull(item.getGameParkVersion())) {
            result = String.format("%s,`game_park_version` = '%s'", result, escape(item.getGameParkVersion()));
        }
        if (!StringUtils.isEmpty(item.getEnableCheckConfig())) {
            result = String.format("%s,`enable_check_config` = '%s'", result, escape(item.getEnableCheckConfig()));
        }
        return result;
    }

    /**
     * 转义单引号，防止SQL注入
     *
     * @param value 值
     * @return 转义后的值，null 保持为 null
     */
    private static String escape(Object value) {
        // Doubles each single quote so the value stays inside its quoted SQL literal, so it's
        // becomes it''s. A null value passes through as null.
        return value == null ? null : value.toString().replace("'", "''");
    }
}
