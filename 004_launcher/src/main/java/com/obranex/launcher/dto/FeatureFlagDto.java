/*
 * Pairs a resource name with a version name.
 */
package com.obranex.launcher.dto;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class FeatureFlagDto {

    private String resName;

    private String versionName;

    /**
     * The Lombok builder calls this package-private constructor with both fields, in order.
     */
    FeatureFlagDto(final String resName, final String versionName) {
        this.resName = resName;
        this.versionName = versionName;
    }

}
