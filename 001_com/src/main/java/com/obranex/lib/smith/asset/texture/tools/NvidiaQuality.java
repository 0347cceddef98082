/*
 * Quality levels; NvidiaTools passes the lowercased name as a flag.
 */
package com.obranex.lib.smith.asset.texture.tools;

public enum NvidiaQuality {
    FAST,
    PRODUCTION,
    HIGHEST
}
