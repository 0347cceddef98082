/*
 * Declares one call, tagged as a GET on resource/shipping/versions, that sends a
 * ResourceShippingVersionRequest and returns a list of shipping version responses.
 */
package com.obranex.launcher.service;

import com.obranex.launcher.annotation.LauncherRequestLine;
import com.obranex.launcher.constant.HttpMethod;
import com.obranex.launcher.request.ResourceShippingVersionRequest;
import com.obranex.launcher.response.ResourceShippingVersionResponse;

import java.util.List;

public interface ResourceShippingService {

	/**
	 * for resource shipping versions
	 *
	 * @param resourceShippingVersionRequest resourceParam
	 * @return List<ResourceShippingVersionResponse>
	 */
	@LauncherRequestLine(method = HttpMethod.GET, url = "resource/shipping/versions")
	List<ResourceShippingVersionResponse> versions(ResourceShippingVersionRequest resourceShippingVersionRequest);

}
