/*
 * Values for the FastBinJsonNode config element, where INCLUDE is the default and EXCLUDE the
 * alternative.
 */
package com.obranex.lib.smith.json.fast.a;

public enum FastBinJsonNodeConfig {
    INCLUDE,
    EXCLUDE,
}
