/*
 * Converts between the user-info request, entity and response types, and turns a wallet request
 * into a user-info request. Each method is a one-way field copy into a freshly built object and
 * returns null when given null. As a Spring bean, one shared instance serves every caller.
 */
package com.obranex.launcher.mapper;

import com.obranex.launcher.entity.UserInfo;
import com.obranex.launcher.request.UserInfoRequest;
import com.obranex.launcher.request.Web3WalletRequest;
import com.obranex.launcher.response.UserInfoResponse;
import com.obranex.launcher.response.Web3WalletAddressResponse;

import org.springframework.stereotype.Component;

@Component
public class UserInfoMapperImpl implements UserInfoMapper {

    @Override
    public UserInfo map(UserInfoRequest param) {
        // Null input gives null output rather than an empty entity, so callers must check the
        // result.
        if (param == null) {
            return null;
        }

        UserInfo userInfo = new UserInfo();

        userInfo.setDistribution(param.getDistribution());
        userInfo.setEnvironment(param.getEnvironment());
        userInfo.setUserId(param.getUserId());
        userInfo.setSource(param.getSource());
        userInfo.setWalletAddress(param.getWalletAddress());

        return userInfo;
    }

    @Override
    public UserInfoResponse map(UserInfo userInfo) {
        if (userInfo == null) {
            return null;
        }

        UserInfoResponse userInfoResponse = new UserInfoResponse();

        // Only the source field reaches the response. Distribution, environment, user id and
        // wallet address are not exposed through this mapping.
        userInfoResponse.setSource(userInfo.getSource());

        return userInfoResponse;
    }

    @Override
    public UserInfoRequest map(Web3WalletRequest param) {
        if (param == null) {
            return null;
        }

        UserInfoRequest.UserInfoRequestBuilder userInfoRequest = UserInfoRequest.builder();

        // Only distribution and environment are carried over. The builder is never given user id,
        // source or wallet address.
        userInfoRequest.distribution(param.getDistribution());
        userInfoRequest.environment(param.getEnvironment());

        return userInfoRequest.build();
    }

    @Override
    public Web3WalletAddressResponse wallet(UserInfo userInfo) {
        if (userInfo == null) {
            return null;
        }

        Web3WalletAddressResponse web3WalletAddressResponse = new Web3WalletAddressResponse();

        // The wallet address is the only field copied into the wallet response.
        web3WalletAddressResponse.setAddress(userInfo.getWalletAddress());

        return web3WalletAddressResponse;
    }
}
