/*
 * Lists the server environments the asset repository can target. Each one pairs a request protocol
 * with a host, optionally with a port, and also carries a lower-case name.
 */
package com.obranex.lib.smith.repo.asset;

import com.obranex.lib.smith.net.annotations.RequestProtocol;

import java.util.Locale;

public enum AssetRepoEnv {

    LOCAL(
            RequestProtocol.Type.HTTP,
            "localhost:8080"
    ),
    TEST(
            RequestProtocol.Type.HTTP,
            "test-api.example"
    ),
    ONLINE(
            RequestProtocol.Type.HTTPS,
            "api.example"
    ),

    ;

    public final RequestProtocol.Type protocol;
    public final String domain;
    public final String name;

    AssetRepoEnv(RequestProtocol.Type type, String domain) {
        this.protocol = type;
        this.domain = domain;
        // The enum does not override toString, so it returns the constant's name: TEST gives name
        // "test" and ONLINE gives "online".
        this.name = this.toString().toLowerCase(Locale.ROOT);
    }
}
