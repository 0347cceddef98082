package com.obranex.launcher.service;

import com.obranex.launcher.annotation.LauncherRequestLine;
import com.obranex.launcher.constant.HttpMethod;
import com.obranex.launcher.request.LauncherInfoRequest;
import com.obranex.launcher.response.LauncherInfoResponse;

import java.util.List;

/**
 * All calls take the same LauncherInfoRequest; url and method decide whether it reads, writes or
 * deletes.
 */
public interface LauncherInfoService {

	/**
	 * get
	 *
	 * @param launcherInfoRequest  launcherInfoRequest
	 * @return LauncherInfoResponse
	 */
	@LauncherRequestLine(url = "launcher/info")
	LauncherInfoResponse get(LauncherInfoRequest launcherInfoRequest);

	/**
	 * launcher save or update
	 *
	 * @param launcherInfoRequest  launcherInfoRequest
	 * @return LauncherInfoResponse
	 */
	@LauncherRequestLine(url = "launcher/info", method = HttpMethod.POST)
	LauncherInfoResponse saveOrUpdate(LauncherInfoRequest launcherInfoRequest);

	/**
	 * get all launcher info
	 *
	 * @param launcherInfoRequest launcherInfoRequest
	 * @return List<LauncherInfoResponse>
	 */
	@LauncherRequestLine(url = "launcher/info/all")
	List<LauncherInfoResponse> list(LauncherInfoRequest launcherInfoRequest);


	/**
	 * launcher delete
	 *
	 * @param launcherInfoRequest launcherInfoRequest
	 * @return List<LauncherInfoResponse>
	 */
	@LauncherRequestLine(url = "launcher/delete/info", method = HttpMethod.POST)
	List<LauncherInfoResponse> delete(LauncherInfoRequest launcherInfoRequest);

	/**
	 * Get latest version
	 *
	 * @param launcherInfoRequest launcherInfoRequest
	 * @return LauncherInfoResponse
	 */
	@LauncherRequestLine(url = "launcher/latest/version", method = HttpMethod.POST)
	LauncherInfoResponse lastVersion(LauncherInfoRequest launcherInfoRequest);
}
