/*
 * Detects the operating system family once, at class initialization, from the lower-cased os.name
 * property and exposes it as the constant type.
 */
package com.obranex.lib.smith.utils;

import com.obranex.lib.smith.easy.EasyString;

import java.util.Locale;

public class OS {
    public enum Type {
        Windows,
        Linux,
        Mac,
        Other,
    }

    public final static Type type = infer();

    private static Type infer() {
        String name = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        if (EasyString.isEmpty(name)) {
            return Type.Other;
        }
        // Substring checks run in order, so "mac os x" reaches the mac branch; anything unmatched
        // is Other.
        if (name.contains("linux")) {
            return Type.Linux;
        } else if (name.contains("windows")) {
            return Type.Windows;
        } else if (name.contains("mac")) {
            return Type.Mac;
        } else {
            return Type.Other;
        }
    }
}
