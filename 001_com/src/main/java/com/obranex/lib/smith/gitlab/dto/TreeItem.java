/*
 * One repository tree entry with id, name, path, mode and type.
 */
package com.obranex.lib.smith.gitlab.dto;

public class TreeItem {
    public String id   ;
    public String name ;
    public String type ; // 'tree'/'blob'
    public String path ;
    public String mode ;
}
