/*
 * A declarative remote client whose emit call POSTs an event body to {appKey}/log_main. The same
 * appKey fills both the URL path and the X-MCS-AppKey header.
 */
package com.obranex.launcher.remote;

import com.obranex.launcher.annotation.RemoteBody;
import com.obranex.launcher.annotation.RemoteClient;
import com.obranex.launcher.annotation.RemoteHeader;
import com.obranex.launcher.annotation.RemotePathVariable;
import com.obranex.launcher.annotation.RemoteRequestLine;

import org.springframework.http.HttpMethod;

@RemoteClient(key = "pandoraLog")
public interface RemoteEventTrackService {

    @RemoteRequestLine(url = "${appKey}/log_main", method = HttpMethod.POST)
    void emit(@RemoteHeader(name = "X-MCS-AppKey") @RemotePathVariable String appKey, @RemoteBody Object event);
}
