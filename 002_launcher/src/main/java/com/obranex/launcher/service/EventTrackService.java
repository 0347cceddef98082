/*
 * Declares a single POST call that sends an event track message and returns nothing to the caller.
 */
package com.obranex.launcher.service;

import com.obranex.launcher.annotation.LauncherRequestLine;
import com.obranex.launcher.constant.HttpMethod;
import com.obranex.launcher.request.EventTrackRequest;

public interface EventTrackService {

	/**
	 * report
	 * @param eventTrackRequest eventTrackRequest
	 */
	@LauncherRequestLine(method = HttpMethod.POST, url = "post/eventTrac/message")
	void report(EventTrackRequest<?> eventTrackRequest);
}
