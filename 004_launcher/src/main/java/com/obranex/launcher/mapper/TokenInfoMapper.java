/*
 * MapStruct contract, built as a Spring bean, that maps TokenInfo to TokenInfoResponse and a
 * TokenInfoRequest to a new TokenInfo.
 */
package com.obranex.launcher.mapper;

import com.obranex.launcher.entity.TokenInfo;
import com.obranex.launcher.request.TokenInfoRequest;
import com.obranex.launcher.response.TokenInfoResponse;

import org.mapstruct.Mapper;

@Mapper(
    componentModel = "spring"
)
public interface TokenInfoMapper {

    TokenInfoResponse map(TokenInfo entity);

    TokenInfo map(TokenInfoRequest request);
}
