/*
 * Declares token information lookups for one result or a list; unlike the other service interfaces
 * here, neither method carries a LauncherRequestLine annotation.
 */
package com.obranex.launcher.service;

import com.obranex.launcher.request.TokenInfoRequest;
import com.obranex.launcher.response.TokenInfoResponse;

import java.util.List;

public interface TokenInfoService {

	/**
	 * 查询token信息
	 *
	 * @param request request
	 * @return TokenInfoResponse
	 */
	TokenInfoResponse get(TokenInfoRequest request);

	List<TokenInfoResponse> list(TokenInfoRequest request);


}
