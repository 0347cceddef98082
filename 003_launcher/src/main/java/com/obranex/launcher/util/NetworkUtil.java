package com.obranex.launcher.util;

import com.obranex.lib.smith.log.utils.IpUtil;

/**
 * Network facts of this machine.
 */
public final class NetworkUtil {

    /**
     * The first IPv4 address of an active, non-loopback interface (IpUtil.getIpv4).
     */
    public static String ipAddress() {
        return IpUtil.getIpv4();
    }

    /**
     * Throws so that even reflection cannot create an instance; all members are static.
     */
    private NetworkUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
