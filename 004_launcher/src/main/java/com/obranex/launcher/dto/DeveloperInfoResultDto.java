/*
 * Holds only the developer identifier, kept as a string.
 */
package com.obranex.launcher.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 开发者信息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class DeveloperInfoResultDto {
    private String developerId;
}
