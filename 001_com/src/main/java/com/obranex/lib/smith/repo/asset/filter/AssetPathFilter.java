/*
 * Keeps repository paths whose directory matches the whitelist and no blacklist entry. Each entry
 * is a directory under contentPath. The text after contentPath and one separator becomes a
 * forward-slash fragment. A path matches when the text before its last slash contains that
 * fragment.
 */
package com.obranex.lib.smith.repo.asset.filter;

import com.obranex.lib.smith.repo.asset.dao.RepoPath;

import java.util.LinkedList;
import java.util.List;

public class AssetPathFilter implements AssetFilter {

    private List<String> whiteList;
    private List<String> blackList;
    private String contentPath;

    @Override
    public List<RepoPath> filterAsset(List<RepoPath> repoPaths) {
        List<RepoPath> res = new LinkedList<>();
        // A path with no whitelist is kept unless a blacklist entry clears the flag, because the
        // flag starts true when there is no whitelist.
        for (RepoPath repoPath : repoPaths) {
            boolean isContinue = whiteList == null;
            if (whiteList != null) {
                for (String s : whiteList) {
                    // An entry equal to contentPath sets the flag and stops the whitelist loop,
                    // though the blacklist is still applied.
                    if (s.equals(contentPath)) {
                        isContinue = true;
                        break;
                    }

                    String path = repoPath.pathOrigin;
                    String subPath = s.substring(contentPath.length() + 1).replace("\\", "/");

                    int index = path.lastIndexOf("/");
                    // A path with no slash clears the flag, but a later entry can set it again
                    // through the or below.
                    if (index == -1) {
                        isContinue = false;
                        continue;
                    }

                    isContinue |= path.substring(0, index).contains(subPath);
                }
            }

            if (blackList != null) {
                for (String s : blackList) {
                    String path = repoPath.pathOrigin;
                    String subPath = s.substring(contentPath.length() + 1).replace("\\", "/");

                    int index = path.lastIndexOf("/");
                    // A path with no slash sets the flag to true here, whatever the whitelist
                    // decided.
                    if (index == -1) {
                        isContinue = true;
                        continue;
                    }

                    isContinue &= !path.substring(0, index).contains(subPath);
                }
            }

            if (isContinue) {
                res.add(repoPath);
            }
        }
        return res;
    }

    public AssetPathFilter( final List<String> whiteList, final List<String> blackList, final String contentPath) {
        this.whiteList = whiteList;
        this.blackList = blackList;
        this.contentPath = contentPath;
    }




}
