package com.obranex.launcher.service;

import com.obranex.launcher.annotation.LauncherRequestLine;
import com.obranex.launcher.constant.HttpMethod;
import com.obranex.launcher.request.ApplicationStatusRequest;
import com.obranex.launcher.response.ApplicationStatusResponse;

/**
 * Each method maps to one launcher request line; both applicationStatus overloads share the
 * "application" url and differ only by method.
 */
public interface ApplicationStatusService {

	/**
	 * Get application status
	 *
	 * @return ApplicationStatusResponse
	 */
	@LauncherRequestLine(url = "application")
	ApplicationStatusResponse applicationStatus();

	/**
	 * Post application status request
	 *
	 * @param applicationStatusRequest request param
	 * @return ApplicationStatusResponse
	 */
	@LauncherRequestLine(url = "application", method = HttpMethod.POST)
	ApplicationStatusResponse applicationStatus(ApplicationStatusRequest applicationStatusRequest);

	/**
	 * Run run/job
	 *
	 */
	@LauncherRequestLine(url = "run/job", method = HttpMethod.GET)
	void runJob();
}
