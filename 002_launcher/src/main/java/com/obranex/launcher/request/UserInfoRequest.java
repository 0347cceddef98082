/*
 * Holds five string request fields; Lombok generates accessors, equality, toString, empty and full
 * constructors and a builder, so no logic lives here.
 */
package com.obranex.launcher.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class UserInfoRequest {
    /**
     * distribution client
     */
    private String distribution;
    private String environment;
    private String userId;
    private String source;
    /**
     * web3wallet address
     */
    private String walletAddress;
}
