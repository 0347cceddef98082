package com.obranex.launcher.service;

import com.obranex.launcher.annotation.LauncherRequestLine;
import com.obranex.launcher.request.ResourceOssRequest;
import com.obranex.launcher.response.ResourceOssResponse;

/**
 * Single call for resource data keyed by ResourceOssRequest, using the default method.
 */
public interface RemoteThridService {


	/**
	 * for get resource shipping
	 *
	 * @param resourceOssRequest param
	 * @return ResourceOssResponse
	 */
	@LauncherRequestLine(url = "resource/Shipping/Res")
	ResourceOssResponse resourceOss(ResourceOssRequest resourceOssRequest);

}
