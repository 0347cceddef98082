/*
 * Holds two string request fields with Lombok-generated accessors, equality, constructors and a
 * builder; any field left unset stays null.
 */
package com.obranex.launcher.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>
 * 获取Web3钱包应用参数
 * </p>
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class Web3WalletRequest{
    /**
     * distribution client
     */
    private String distribution;
    private String environment;
}
