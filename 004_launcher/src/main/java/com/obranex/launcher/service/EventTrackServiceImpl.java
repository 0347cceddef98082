/*
 * Reports a tracking event by resolving the request's app key to a configured value through
 * EnvService, building the payload with EventTrackFactory and passing both to the remote
 * event-tracking service.
 */
package com.obranex.launcher.service;

import com.obranex.launcher.factory.EventTrackFactory;
import com.obranex.launcher.remote.RemoteEventTrackService;
import com.obranex.launcher.request.EventTrackRequest;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class EventTrackServiceImpl implements EventTrackService {

    private static final Logger log = LoggerFactory.getLogger(EventTrackServiceImpl.class);

    @Resource
    private EnvService envService;

    @Resource
    private RemoteEventTrackService remoteEventTrackService;

    @Resource
    private EventTrackFactory factory;

    @Override
    public void report(EventTrackRequest<?> request) {
        // The app key names an entry in the current distribution-and-environment section; an
        // unknown name resolves to an empty string.
        remoteEventTrackService.emit(envService.getValue(request.getAppKey()), factory.build(request.getData()));
    }

}
