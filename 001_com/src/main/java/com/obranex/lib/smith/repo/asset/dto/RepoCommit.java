/*
 * A commit request carrying the inherited commit info and its files.
 */
package com.obranex.lib.smith.repo.asset.dto;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class RepoCommit extends WithCommitInfo {

    public List<CommitFile> files;

    /**
     * Replaces files with each handler's CommitFile, in the collection's iteration order.
     */
    public RepoCommit set(Collection<CommitFile.Handler> handlers) {
        this.files = handlers.stream().map(CommitFile.Handler::get).collect(Collectors.toList());
        return this;
    }

}
