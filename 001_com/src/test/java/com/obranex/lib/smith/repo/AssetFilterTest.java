/*
 * Tests two filters over four fixed RepoPath entries with ids 1 to 4. AssetPathFilter keeps or
 * drops paths using white and black lists of folders under a Windows-style content root.
 * AssetTagsFilter keeps paths whose ids appear in the FileTagVersion table with a requested tag at
 * the requested version. Results are compared as lists of ids in input order.
 */
package com.obranex.lib.smith.repo;

import com.obranex.lib.smith.repo.asset.dao.FileTagVersion;
import com.obranex.lib.smith.repo.asset.dao.RepoPath;
import com.obranex.lib.smith.repo.asset.filter.AssetPathFilter;
import com.obranex.lib.smith.repo.asset.filter.AssetTagsFilter;
import com.obranex.lib.smith.sqlite.SqliteDB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AssetFilterTest {
    /**
     * The id is set after construction because the constructor takes only the path and the type.
     */
    static RepoPath path(long id, String path) {
        RepoPath p = new RepoPath(path, "texture");
        p.id = id;
        return p;
    }

    static final List<RepoPath> PATHS = Arrays.asList(path(1, "Art/Hero/a.png"), path(2, "Art/Hero/Old/b.png"),
            path(3, "Art/Map/c.png"), path(4, "readme.txt"));

    static List<Long> ids(List<RepoPath> paths) {
        return paths.stream().map(p -> p.id).collect(Collectors.toList());
    }

    /** White list keeps folders, black list drops sub-folders (a file outside any folder passes it). */
    @Test
    void pathFilter() {
        String root = "C:\\content";
        // The lists are absolute backslash paths under root, while the asset paths are relative
        // with forward slashes, so the filter has to relate the two through root.
        AssetPathFilter filter = new AssetPathFilter(Arrays.asList(root + "\\Art\\Hero", root + "\\Art\\Map"),
                Arrays.asList(root + "\\Art\\Hero\\Old"), root);
        // Path 2 is dropped because it sits under Art/Hero/Old; readme.txt is in no listed folder
        // yet stays.
        assertEquals(Arrays.asList(1L, 3L, 4L), ids(filter.filterAsset(PATHS)));
        // With root itself as the only white-list entry and no black list, all four paths stay.
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L), ids(new AssetPathFilter(Arrays.asList(root), null, root).filterAsset(PATHS)));
        // A null white list puts no limit on the paths, so only the black list removes path 2.
        assertEquals(Arrays.asList(1L, 3L, 4L), ids(new AssetPathFilter(null, Arrays.asList(root + "\\Art\\Hero\\Old"), root).filterAsset(PATHS)));
    }

    /** A path stays when one of its files carries a wanted tag at the wanted version. */
    @Test
    void tagsFilter(@TempDir File dir) {
        // SqliteDB.dir is static, so it is pointed at the temp dir before the table is opened.
        SqliteDB.dir = dir;
        SqliteDB.Table<FileTagVersion> table = SqliteDB.table(FileTagVersion.class);
        table.insertOrIgnore(Arrays.asList(tag(1, 10, "release", 3), tag(2, 20, "release", 2), tag(3, 30, "hotfix", 1),
                tag(4, 40, "beta", 3)));
        // Path 1 has release at version 3 and path 3 has hotfix at version 1, so both match; path
        // 2 has release only at version 2, and path 4 has only beta.
        AssetTagsFilter filter = new AssetTagsFilter(Map.of("release", 3, "hotfix", 1), "tester");
        assertEquals(Arrays.asList(1L, 3L), ids(filter.filterAsset(PATHS)));
    }

    static FileTagVersion tag(long pathId, long fileId, String tag, int version) {
        FileTagVersion t = new FileTagVersion();
        t.pathId = pathId;
        t.fileId = fileId;
        t.tag = tag;
        t.version = version;
        return t;
    }
}
