/*
 * Pairs a string key with a FastBinJsonValue.
 */
package com.obranex.lib.smith.json.fast;

public class FastBinJsonEntry {
    public String key;
    public FastBinJsonValue value;
}
