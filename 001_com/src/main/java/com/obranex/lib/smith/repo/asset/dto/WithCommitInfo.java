/*
 * Holds the message, author and secret fields shared by the commit, delete and reactivate
 * requests.
 */
package com.obranex.lib.smith.repo.asset.dto;

public class WithCommitInfo {

    public String message;

    public String author;

    public String secret;

}
