/*
 * One project member from the members requests, with a numeric accessLevel.
 */
package com.obranex.lib.smith.gitlab.dto;

public class MemberInfo {
    public  int    id;
    public  String username  ;
    public  String name      ;
    public  String state     ;
    public  String webUrl    ;
    public  int     accessLevel;
    public  String  createdAt   ;
    public  String  expiresAt   ;
}
