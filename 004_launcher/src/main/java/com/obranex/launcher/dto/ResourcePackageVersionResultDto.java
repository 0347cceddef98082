/*
 * Lists a resource package's versions as plain strings; the list is null until it is set.
 */
package com.obranex.launcher.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 资源包的版本列表
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ResourcePackageVersionResultDto {
    private List<String> versions;
}
