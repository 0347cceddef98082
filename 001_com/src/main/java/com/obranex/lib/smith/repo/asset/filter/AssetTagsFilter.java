package com.obranex.lib.smith.repo.asset.filter;

import com.obranex.lib.smith.repo.asset.dao.RepoPath;

import java.util.List;
import java.util.Map;

public class AssetTagsFilter implements AssetFilter {

    public Map<String, Integer> tag2Version;

    public String username;

    /**
     * Maps each tag to the version wanted.
     */
    public AssetTagsFilter(Map<String,Integer> tag2Version, String username){
        this.tag2Version = tag2Version;
        this.username = username;
    }

    @Override
    public List<RepoPath> filterAsset(List<RepoPath> repoPathList) {

        return null;
    }

}
