/*
 * Filters repository paths in two passes using tag versions held in the database. The first pass
 * gathers path ids from the tag table, and the second walks the given list.
 */
package com.obranex.lib.smith.repo.asset.filter;

import com.obranex.lib.smith.repo.asset.dao.FileTagVersion;
import com.obranex.lib.smith.repo.asset.dao.RepoPath;
import com.obranex.lib.smith.sqlite.SqliteDB;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AssetTagsFilter implements AssetFilter {

    public Map<String, Integer> tag2Version;

    public String username;

    public AssetTagsFilter(Map<String,Integer> tag2Version, String username){
        this.tag2Version = tag2Version;
        this.username = username;
    }

    @Override
    public List<RepoPath> filterAsset(List<RepoPath> repoPathList) {
        // Keeps the paths that hold a file tagged (FileTagVersion) with a wanted tag at its wanted
        // version.
        Set<Long> pathIds = new HashSet<>();
        // Scans the FileTagVersion rows returned by select. For tag2Version {hd=2}, a row tagged
        // hd at version 2 adds its pathId, while one at version 1 does not.
        for (FileTagVersion tagVersion : SqliteDB.table(FileTagVersion.class).select("")) {
            Integer version = tag2Version.get(tagVersion.tag);
            // version is an Integer, so == unboxes it and compares its value with the int column.
            if (version != null && version == tagVersion.version) {
                pathIds.add(tagVersion.pathId);
            }
        }
        List<RepoPath> res = new LinkedList<>();
        for (RepoPath repoPath : repoPathList) {
            // Keeps the input order and adds each path at most once, however many of its rows
            // matched.
            if (pathIds.contains(repoPath.id)) {
                res.add(repoPath);
            }
        }
        return res;
    }

}
