/*
 * Carries the business name, version, user id, area and an extra string map describing one
 * launcher version.
 */
package com.obranex.launcher.dto;

import java.util.Collections;
import java.util.Map;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class LauncherVersionDto {
    private String bizName;
    private String version;
    private String userId;
    private String area;
    private Map<String, String> extendPram = Collections.emptyMap();

}
