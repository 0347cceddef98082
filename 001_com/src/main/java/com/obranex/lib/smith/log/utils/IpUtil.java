package com.obranex.lib.smith.log.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class IpUtil {

    /**
     * The first IPv4 address of an up, non-loopback interface; the local host's address otherwise,
     * or 127.0.0.1 when even that fails.
     */
    public static String getIpv4() {
        try {
            // Which address comes first depends on the order the interfaces are listed in, which
            // can differ between hosts.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
            // Reached when no up, non-loopback interface has an IPv4 address.
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            return "127.0.0.1";
        }
    }
}
