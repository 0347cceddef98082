/*
 * One filtering step that takes a list of repository paths and returns the ones it keeps.
 */
package com.obranex.lib.smith.repo.asset.filter;

import com.obranex.lib.smith.repo.asset.dao.RepoPath;

import java.util.List;

public interface AssetFilter {

    List<RepoPath> filterAsset(List<RepoPath> repoPathList);

}
