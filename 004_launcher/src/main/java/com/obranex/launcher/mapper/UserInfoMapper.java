/*
 * MapStruct contract, built as a Spring bean, for user data. It maps a user request to a UserInfo,
 * a UserInfo to its response, a wallet request to a user request, and a UserInfo to a wallet
 * address response. Unmapped properties are ignored.
 */
package com.obranex.launcher.mapper;

import com.obranex.launcher.entity.UserInfo;
import com.obranex.launcher.request.UserInfoRequest;
import com.obranex.launcher.request.Web3WalletRequest;
import com.obranex.launcher.response.UserInfoResponse;
import com.obranex.launcher.response.Web3WalletAddressResponse;

import org.mapstruct.Mapper;
import org.mapstruct.MapperConfig;
import org.mapstruct.Mapping;
import org.mapstruct.ReportingPolicy;

@Mapper(
        componentModel = "spring"
)
@MapperConfig(
        unmappedSourcePolicy = ReportingPolicy.IGNORE,
        unmappedTargetPolicy = ReportingPolicy.IGNORE
)
public interface UserInfoMapper {

    UserInfo map(UserInfoRequest request);

    UserInfoResponse map(UserInfo userInfo);

    UserInfoRequest map(Web3WalletRequest request);

    /**
     * The user's walletAddress fills the response's address. Any other shared property names copy
     * as they are.
     */
    @Mapping(
            source = "walletAddress",
            target = "address"
    )
    Web3WalletAddressResponse wallet(UserInfo userInfo);
}
