/*
 * A table row for one tracked repository path, unique by its lower-cased form. It keeps the path
 * as first written, plus a type, a status and an ordered list of file ids.
 */
package com.obranex.lib.smith.repo.asset.dao;

import com.obranex.lib.smith.repo.asset.Const;
import com.obranex.lib.smith.sqlite.a.SqliteColumn;
import com.obranex.lib.smith.sqlite.a.SqliteTable;

import java.util.List;
import java.util.Locale;

@SqliteTable(database = Const.DATABASE)
public class RepoPath {

    @SqliteColumn(id = true, autoincrement = true)
    public long id;

    @SqliteColumn(unique = "path")
    public String path;

    @SqliteColumn
    public String pathOrigin;

    @SqliteColumn(index = "type")
    public String type;

    @SqliteColumn
    public List<Long> versions;

    @SqliteColumn(index = "status")
    public String status;

    /**
     * Returns the last entry of versions as the newest file id, or 0 when the list is null or
     * empty; for versions [4, 9] it returns 9.
     */
    public long getLastFileId() {
        if (this.versions == null || this.versions.size() == 0) {
            return 0;
        }
        return this.versions.get(this.versions.size() - 1);
    }

    public RepoPath() {
    }

    public RepoPath(String path, String type) {
        this.path = path.toLowerCase(Locale.ROOT);
        this.pathOrigin = path;
        this.type = type;
    }
}
