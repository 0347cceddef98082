/*
 * Keeps the launcher's local SQLite state: request timeouts, tokens, game launch arguments,
 * tracking data, paths, web storage and web versions. Each kind of state has its own
 * SqliteDB.Table handle. Most queries are SQL fragments built with String.format, and their text
 * values pass through escape. Token, web storage and web version lookups and updates are narrowed
 * to the current distribution and env from EnvService by withDistributionAndEnv. Path info is
 * narrowed by distribution alone. The saveOrUpdate methods read first and then insert or update,
 * so an insert happens only when the lookup found no row.
 */
package com.obranex.launcher.service;

import com.alibaba.fastjson.JSONObject;
import com.obranex.launcher.entity.RequestTimeout;
import com.obranex.launcher.entity.TokenInfo;
import com.obranex.launcher.sqlite.GamesArgs;
import com.obranex.launcher.sqlite.LauncherInfo;
import com.obranex.launcher.sqlite.PathInfo;
import com.obranex.launcher.sqlite.TrackBodyData;
import com.obranex.launcher.sqlite.WebStorage;
import com.obranex.launcher.sqlite.WebVersion;
import com.obranex.launcher.util.LocalDateTimeUtil;
import com.obranex.lib.smith.sqlite.SqliteDB;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SqlService {
    private static final Logger logger = LoggerFactory.getLogger(SqlService.class);
    /**
     * Each handle is bound to its entity class; the where and setter strings passed to select,
     * update and delete below are raw SQL fragments.
     */
    private final SqliteDB.Table<LauncherInfo> launcherInfoTable = SqliteDB.table(LauncherInfo.class);
    private final SqliteDB.Table<TokenInfo> tokenInfoTable = SqliteDB.table(TokenInfo.class);
    private final SqliteDB.Table<GamesArgs> gamesArgsTable = SqliteDB.table(GamesArgs.class);
    private final SqliteDB.Table<TrackBodyData> trackBodyDataTable = SqliteDB.table(TrackBodyData.class);
    private final SqliteDB.Table<PathInfo> pathInfoTable = SqliteDB.table(PathInfo.class);
    private final SqliteDB.Table<WebStorage> webStorageTable = SqliteDB.table(WebStorage.class);
    private final SqliteDB.Table<RequestTimeout> requestTimeoutTable = SqliteDB.table(RequestTimeout.class);
    private final SqliteDB.Table<WebVersion> webVersionTable = SqliteDB.table(WebVersion.class);

    /**
     * Supplies the distribution and env values that tag new rows and narrow lookups.
     */
    @Resource
    private EnvService envService;

    public void saveRequestTimeout(RequestTimeout requestTimeout) {
        // One timestamp is taken and used for both fields, so a new row starts with createTime
        // equal to updateTime.
        final long now = LocalDateTimeUtil.nowTimestamp();
        requestTimeout.setCreateTime(now);
        requestTimeout.setUpdateTime(now);
        requestTimeoutTable.insertOrIgnore(requestTimeout);
    }

    public List<RequestTimeout> query(RequestTimeout where) {
        // Only the response status of where is used as the filter; its other fields are ignored.
        return requestTimeoutTable.select(String.format("`response_status` = %s", where.getResponseStatus()));
    }

    public void updateRequestTimeout(List<RequestTimeout> entities) {
        if (CollectionUtils.isNotEmpty(entities)) {
            // Marks every given row in a single UPDATE: ids 3 and 7 become `id` in ( 3,7 ), and
            // each row gets status 1, code 200 and a fresh update time. A null or empty list skips
            // the whole step, so no empty IN list is ever built.
            final String ids = entities.stream().map(RequestTimeout::getId).map(Object::toString).collect(Collectors.joining(","));
            final String wheres = String.format("`id` in ( %s )", ids);
            final String setters = String.format("`response_status` = '1',`response_code` = '200' , `update_time` = '%s'", LocalDateTimeUtil.nowTimestamp());
            requestTimeoutTable.update(setters, wheres);
        }
    }

    public void saveTokenInfo(TokenInfo tokenInfo) {
        try {
            // Tags the row with the current distribution and env so the scoped lookups below can
            // find it. Any failure is only logged, and the caller gets no signal.
            tokenInfo.distribution = envService.getDistribution();
            tokenInfo.env = envService.getEnv();
            tokenInfoTable.insertOrIgnore(tokenInfo);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    public void updateTokenInfo(TokenInfo tokenInfo) {
        // Changes the token and outdated flag of the row with this type in the current
        // distribution and env. If no row matches, nothing changes, which is why
        // saveOrUpdateTokenInfo looks the row up first.
        String setters = String.format("`token` = '%s', `outdated` = %d ", escape(tokenInfo.token), tokenInfo.outdated);

        String wheres = String.format("`type` = '%s'", escape(tokenInfo.type));
        tokenInfoTable.update(setters, withDistributionAndEnv(wheres));
    }

    public void setTokenOutdated(String type) {
        String wheres = String.format("`type` = '%s'", escape(type));
        // Flags matching tokens as outdated and leaves the token value as it is.
        tokenInfoTable.update("`outdated` = 1", withDistributionAndEnv(wheres));
    }


    public TokenInfo getTokenInfo(String type) {
        String wheres = String.format("`type` = '%s'", escape(type));
        // Returns null when no token of this type exists for the current distribution and env.
        return tokenInfoTable.select1(withDistributionAndEnv(wheres));
    }

    public boolean deleteTokenInfo(String type) {
        logger.info("delete token info, type = {}", type);
        String wheres = String.format("`type` = '%s'", escape(type));
        // Returns false only when the delete throws; a type with no rows still gives true.
        try {
            tokenInfoTable.delete(withDistributionAndEnv(wheres));
            return true;
        } catch (Exception e) {
            logger.error(e.getMessage());
            return false;
        }
    }

    public boolean pathExist(String path) {
        String wheres = String.format("`path` = '%s'", escape(path));
        // True when launcher info has a row with exactly this path; this lookup is not narrowed by
        // distribution or env.
        return launcherInfoTable.select1(wheres) != null;
    }

    public void saveOrUpdateTokenInfo(TokenInfo info) {
        // The lookup uses the same type, distribution and env filter as updateTokenInfo, so the
        // update branch hits the row that was found.
        TokenInfo tokenInfo = getTokenInfo(info.type);
        if (tokenInfo == null) {
            saveTokenInfo(info);
            return;
        }
        updateTokenInfo(info);
    }

    public GamesArgs getGamesArgs() {
        // Game arguments live in the single row with id 1. When that row is absent an empty
        // GamesArgs is returned, so callers never get null.
        GamesArgs gamesArgs = gamesArgsTable.select1(String.format("`id` = '%s'", 1));
        if (gamesArgs == null) {
            return new GamesArgs();
        }
        return gamesArgs;
    }

    public void updateGamesArgs(String openId, String gameId, String args) {
        String setters = String.format("`open_id` = '%s', `game_id` = '%s', `args` = '%s'", escape(openId), escape(gameId), escape(args));
        // Overwrites all three fields of row 1; nothing happens if that row does not exist yet.
        String wheres = String.format("`id` = %d", 1);
        gamesArgsTable.update(setters, wheres);
    }

    public void saveGamesArgs(String openId, String gameId, String args) {
        // Builds a fresh row from the three values and inserts it without setting an id.
        GamesArgs gamesArgs = new GamesArgs();
        gamesArgs.openId = openId;
        gamesArgs.gameId = gameId;
        gamesArgs.args = args;
        gamesArgsTable.insertOrIgnore(gamesArgs);
    }

    public void saveOrUpdateGamesArgs(String openId, String gameId, String args) {
        GamesArgs gamesArgs = getGamesArgs();
        // getGamesArgs never returns null, so an id of 0 (no row 1) is what marks "nothing
        // stored yet".
        if (gamesArgs.id == 0) {
            saveGamesArgs(openId, gameId, args);
            return;
        }
        updateGamesArgs(openId, gameId, args);
    }

    public List<TrackBodyData> getAllTrackBodyData() {
        // `id` > 0 acts as a match-all condition over rows with positive ids.
        return trackBodyDataTable.select("`id` > 0");
    }

    public TrackBodyData getOneTrackBodyData(String type) {
        TrackBodyData data = trackBodyDataTable.select1(String.format("`type` = '%s'", escape(type)));
        // Returns an empty TrackBodyData instead of null when no row has this type, so
        // SaveOrUpdateTrackBodyData can test its id.
        if (data == null) {
            return new TrackBodyData();
        }
        return data;
    }

    public void saveTrackBodyData(TrackBodyData data) {
        trackBodyDataTable.insertOrIgnore(data);
    }

    public void updateTrackBodyData(TrackBodyData data) {
        String wheres = String.format("`type` = '%s'", escape(data.type));
        // Only the value column changes; type selects the row.
        String setters = String.format("`value` = '%s'", escape(data.value));
        trackBodyDataTable.update(setters, wheres);
    }

    public void SaveOrUpdateTrackBodyData(TrackBodyData data) {
        TrackBodyData bodyData = getOneTrackBodyData(data.type);
        // An id of 0 means getOneTrackBodyData found no row for this type, so the data is
        // inserted; otherwise the existing value is overwritten.
        if (bodyData.id == 0) {
            saveTrackBodyData(data);
        } else {
            updateTrackBodyData(data);
        }
    }


    public String selectWithDistribution() {
        // Path info is narrowed by distribution only, not by env.
        return String.format("`distribution` = '%s'", envService.getDistribution());
    }

    public JSONObject getPathInfo() {
        PathInfo info = pathInfoTable.select1(selectWithDistribution());
        // Returns null when the current distribution has no path row. Otherwise it returns the
        // three paths under snake_case keys.
        if (info == null) {
            return null;
        }
        JSONObject res = new JSONObject();
        res.put("project_path", info.projectPath);
        res.put("editor_path", info.editorPath);
        res.put("game_path", info.gamePath);
        return res;
    }

    public void updatePathInfo(String projectPath, String editorPath, String gamePath) {
        String wheres = selectWithDistribution();
        // Each non-null argument is written by its own UPDATE, so a null argument keeps the stored
        // column. For example, (null, "D:/ed", null) changes only editor_path.
        if (projectPath != null) {
            String projectPathSetters = String.format("`project_path` = '%s'", escape(projectPath));
            pathInfoTable.update(projectPathSetters, wheres);
        }

        if (editorPath != null) {
            String editorPathSetters = String.format("`editor_path` = '%s'", escape(editorPath));
            pathInfoTable.update(editorPathSetters, wheres);
        }

        if (gamePath != null) {
            String gamePathSetters = String.format("`game_path` = '%s'", escape(gamePath));
            pathInfoTable.update(gamePathSetters, wheres);
        }
    }

    public void savePathInfo(String projectPath, String editorPath, String gamePath) {
        PathInfo pathInfo = new PathInfo();
        pathInfo.projectPath = projectPath;
        pathInfo.editorPath = editorPath;
        pathInfo.gamePath = gamePath;
        pathInfo.distribution = envService.getDistribution();
        pathInfoTable.insertOrIgnore(pathInfo);
    }

    public void saveOrUpdatePathInfo(String projectPath, String editorPath, String gamePath) {
        JSONObject pathInfo = getPathInfo();
        // When no row exists yet, all three values are inserted as given, nulls included. On
        // update, a null leaves its column unchanged.
        if (pathInfo == null) {
            savePathInfo(projectPath, editorPath, gamePath);
            return;
        }

        updatePathInfo(projectPath, editorPath, gamePath);
    }

    private String withDistributionAndEnv(String wheres) {
        // Appends the distribution and env filters. An empty or null where is returned unchanged,
        // so no dangling and is produced.
        return StringUtils.isEmpty(wheres) ? wheres : String.format("%s and `distribution` = '%s' and `env` = '%s'", wheres, envService.getDistribution(), envService.getEnv());
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escape(Object value) {
        // For example, O'Neil becomes O''Neil. Null stays null, which String.format then writes as
        // the text null.
        return value == null ? null : value.toString().replace("'", "''");
    }

    public String getStorageInfo(String key) {
        String wheres = String.format("`key` = '%s'", escape(key));
        WebStorage storage = webStorageTable.select1(withDistributionAndEnv(wheres));
        if (storage == null) {
            // A missing key gives an empty string rather than null.
            return "";
        }
        return storage.value;
    }

    public boolean saveWebStorage(JSONObject data) {
        // A key or value absent from the JSON is read as null.
        String key = data.getString("key");
        String value = data.getString("value");
        try {
            String wheres = String.format("`key` = '%s'", escape(key));
            // Only a key with no row in the current distribution and env takes this branch.
            if (webStorageTable.select1(withDistributionAndEnv(wheres)) == null) {
                // The new row carries the current env and distribution, so the scoped lookup above
                // finds it on the next save.
                WebStorage storage = WebStorage.builder().key(key).value(value).env(envService.getEnv()).distribution(envService.getDistribution()).build();
                webStorageTable.insertOrIgnore(storage);
            } else {
                String setter = String.format("`value` = '%s'", escape(value));
                webStorageTable.update(setter, withDistributionAndEnv(wheres));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during lookup, insert or update gives false; otherwise the result is
            // true.
            return false;
        }
        return true;
    }

    public List<WebVersion> getAllWebVersion() {
        // 1=1 matches every row, across all distributions and envs.
        return webVersionTable.select("1=1");
    }

    public WebVersion getWebVersion(String type) {
        String wheres = String.format("`type` = '%s'", escape(type));
        return webVersionTable.select1(withDistributionAndEnv(wheres));
    }

    public void saveWebVersion(WebVersion webVersion) {
        // Inserted as given, with no distribution or env filled in here; getWebVersion finds the
        // row only if the caller has set those to the current values.
        webVersionTable.insertOrIgnore(webVersion);
    }

    public void updateWebVersion(WebVersion webVersion) {
        String wheres = String.format("`type` = '%s'", escape(webVersion.type));
        // Changes only version, for the row of this type in the current distribution and env.
        String setters = String.format("`version` = '%s'", escape(webVersion.version));
        webVersionTable.update(setters, withDistributionAndEnv(wheres));
    }
}
