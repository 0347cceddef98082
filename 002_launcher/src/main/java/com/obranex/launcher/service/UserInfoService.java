/*
 * Declares user information calls tagged with LauncherRequestLine, all on the user/info path; only
 * the first get uses GET and the rest use POST, while the two get overloads differ only by
 * parameter type.
 */
package com.obranex.launcher.service;

import com.obranex.launcher.annotation.LauncherRequestLine;
import com.obranex.launcher.constant.HttpMethod;
import com.obranex.launcher.request.UserInfoRequest;
import com.obranex.launcher.request.UserInfoUpdateRequest;
import com.obranex.launcher.request.Web3WalletRequest;
import com.obranex.launcher.response.UserInfoResponse;
import com.obranex.launcher.response.Web3WalletAddressResponse;

public interface UserInfoService {

	/**
	 * fetch UserInfo
	 *
	 * @param userInfoRequest request
	 */
	@LauncherRequestLine(method = HttpMethod.GET, url = "user/info")
	UserInfoResponse get(UserInfoRequest userInfoRequest);


	/**
	 * save UserInfo
	 *
	 * @param userInfoRequest request
	 */
	@LauncherRequestLine(method = HttpMethod.POST, url = "user/info")
	UserInfoResponse save(UserInfoRequest userInfoRequest);

	/**
	 * Posts to the same path with the same method as save, differing only in taking a
	 * UserInfoUpdateRequest.
	 */
	@LauncherRequestLine(method = HttpMethod.POST, url = "user/info")
	UserInfoResponse update(UserInfoUpdateRequest userInfoRequest);


	/**
	 * fetch web3 wallet address
	 *
	 * @param web3WalletRequest request
	 */
	@LauncherRequestLine(method = HttpMethod.POST, url = "user/info")
	Web3WalletAddressResponse get(Web3WalletRequest web3WalletRequest);
}
