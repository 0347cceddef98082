/*
 * Holds one branch's data, including the commit it carries as a CommitInfo.
 */
package com.obranex.lib.smith.gitlab.dto;

public class BranchInfo {
    public String     name    ;
    public CommitInfo commit  ;
    public boolean    merged  ;
    /**
     * protected and default are Java keywords, so these two flags live in underscore fields
     * reached through getProtected/setProtected and getDefault/setDefault.
     */
    private boolean   _protected;
    public boolean    developersCanPush;
    public boolean    developersCanMerge;
    public boolean    canPush ;
    private boolean   _default;
    public String     webUrl  ;

    public boolean getProtected()       { return _protected; }
    public void    setProtected(boolean v)       { _protected = v; }
    public void    setDefault(boolean v)       { _default = v; }
    public boolean getDefault()         { return _default; }
}
