/*
 * Formats an object as an address-like string through a replaceable proxy. The default proxy gives
 * "0x" plus the hex hashCode of the first argument, or "0x0" for null or no argument. register
 * ignores null.
 */
package com.obranex.lib.smith.utils;

public class Debug {
    public interface IProxy {
        String address(Object... objects);
    }

    private static IProxy proxy = (objects) -> {
        if (objects == null || objects.length == 0) {
            return "0x0";
        }

        if (objects[0] == null) {
            return "0x0";
        }
        return "0x" + Integer.toHexString(objects[0].hashCode());
    };

    public static void register(IProxy proxy) {
        if (proxy == null) {
            return;
        }
        Debug.proxy = proxy;
    }

    public static String address(Object o) {
        return proxy.address(o);
    }
}
