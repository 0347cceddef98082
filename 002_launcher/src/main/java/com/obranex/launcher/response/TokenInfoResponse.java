/*
 * Returns a token string together with its type string.
 */
package com.obranex.launcher.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * token 信息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TokenInfoResponse {
    private String token;
    private String type;
}
