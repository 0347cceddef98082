/*
 * Spring bean that implements TokenInfoMapper. It copies token and type out to the response, but
 * takes only type from a request. A null input gives null.
 */
package com.obranex.launcher.mapper;

import com.obranex.launcher.entity.TokenInfo;
import com.obranex.launcher.request.TokenInfoRequest;
import com.obranex.launcher.response.TokenInfoResponse;

import org.springframework.stereotype.Component;

@Component
public class TokenInfoMapperImpl implements TokenInfoMapper {

    @Override
    public TokenInfoResponse map(TokenInfo entity) {
        if ( entity == null ) {
            return null;
        }

        TokenInfoResponse tokenInfoResponse = new TokenInfoResponse();

        tokenInfoResponse.setToken( entity.getToken() );
        tokenInfoResponse.setType( entity.getType() );

        return tokenInfoResponse;
    }

    @Override
    public TokenInfo map(TokenInfoRequest request) {
        if ( request == null ) {
            return null;
        }

        TokenInfo tokenInfo = new TokenInfo();

        // Only type comes from the request, so the new TokenInfo's token stays at its constructor
        // default.
        tokenInfo.setType( request.getType() );

        return tokenInfo;
    }
}
