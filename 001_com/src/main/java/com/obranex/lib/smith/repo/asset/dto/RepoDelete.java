/*
 * A delete request naming a set of paths, with the inherited commit info.
 */
package com.obranex.lib.smith.repo.asset.dto;

import java.util.Set;

public class RepoDelete extends WithCommitInfo {

    public Set<String> path;

}
