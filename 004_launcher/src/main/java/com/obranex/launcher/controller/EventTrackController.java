/*
 * Accepts tracking events as a JSON body and hands them to EventTrackServiceImpl, replying with an
 * empty success once report returns.
 */
package com.obranex.launcher.controller;

import com.obranex.launcher.request.EventTrackRequest;
import com.obranex.launcher.response.BaseResponse;
import com.obranex.launcher.service.EventTrackServiceImpl;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * EventTrackController.
 */
@RestController
public class EventTrackController {

    private static final Logger log = LoggerFactory.getLogger(EventTrackController.class);

    @Resource
    private EventTrackServiceImpl eventTrackServiceImpl;

    /**
     * 上报埋点事件.
     */
    @PostMapping("/post/eventTrac/message")
    public BaseResponse<?> postEventTrack(@RequestBody EventTrackRequest<?> request) {
        // The payload's generic type is left open, so the data in the request is passed through in
        // whatever shape it has; if report throws, no success is sent.
        eventTrackServiceImpl.report(request);
        return BaseResponse.success();
    }
}
