/*
 * Plain holder for one IP and host-name pair; the empty constructor leaves both fields null.
 */
package com.obranex.lib.smith.net;

public class HostInfo {
    public String ip;
    public String domain;

    public HostInfo(String ip, String domain){
        this.domain = domain;
        this.ip = ip;
    }

    public HostInfo(){}
}
