/*
 * Carries a single wallet address string, with Lombok-generated accessors and builder.
 */
package com.obranex.launcher.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Web3 钱包地址
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class Web3WalletAddressResponse {
    private String address;
}
