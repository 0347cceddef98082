/*
 * Typed by T, the payload type; Lombok supplies the accessors, constructors and builder that fill
 * the code, message and data.
 */
package com.obranex.launcher.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 远程服务的统一返回体
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class BaseResultDto<T> {
    private Integer code;
    private String message;
    private T data;
}
