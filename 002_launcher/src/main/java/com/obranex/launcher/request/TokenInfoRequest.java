package com.obranex.launcher.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * token 查询参数
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TokenInfoRequest {
    /**
     * token type, see TokenTypeEnum
     */
    private String type;
}
