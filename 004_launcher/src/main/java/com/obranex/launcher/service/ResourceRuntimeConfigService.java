/*
 * Classifies the local machine against a configured CRUSH hardware profile and returns a runtime
 * config code; it also exposes the configured official link. getRuntimeConfigResult reads the
 * LOCAL and CRUSH entries from the configuration map and returns CRUSH's code when
 * matchCrushConfig finds a match, otherwise RECOMMENDED's code.
 */
package com.obranex.launcher.service;

import com.obranex.launcher.configuration.ResourceRuntimeConfig;
import com.obranex.launcher.constant.RuntimeConfigTypeEnum;

import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ResourceRuntimeConfigService {

    @Resource
    private ResourceRuntimeConfig resourceRuntimeConfig;

    public String getRuntimeConfigResult() {

        Map<RuntimeConfigTypeEnum, ResourceRuntimeConfig.ResourceRuntimeInfo> resourceRuntimeInfoMap = resourceRuntimeConfig.getConfig();

        ResourceRuntimeConfig.ResourceRuntimeInfo crushConfiguration = resourceRuntimeInfoMap.get(RuntimeConfigTypeEnum.CRUSH);

        ResourceRuntimeConfig.ResourceRuntimeInfo currentConfiguration = resourceRuntimeInfoMap.get(RuntimeConfigTypeEnum.LOCAL);

        return matchCrushConfig(currentConfiguration, crushConfiguration) ?
                RuntimeConfigTypeEnum.CRUSH.getCode()
                : RuntimeConfigTypeEnum.RECOMMENDED.getCode();
    }

    public String link() {
        return resourceRuntimeConfig.getOfficialLink();
    }

    /**
     * True if any one check holds, tested in order: a local CPU appears in the CRUSH CPU list, a
     * local GPU appears in the CRUSH GPU list, or local memory is at most CRUSH memory. E.g. local
     * memory 8 against CRUSH memory 16 matches even with no shared CPU or GPU. A missing profile
     * on either side gives false, so RECOMMENDED is returned.
     */
    private Boolean matchCrushConfig(ResourceRuntimeConfig.ResourceRuntimeInfo currentConfiguration, ResourceRuntimeConfig.ResourceRuntimeInfo minimumConfiguration) {
        if (Objects.isNull(minimumConfiguration) || Objects.isNull(currentConfiguration))
            return Boolean.FALSE;
        return currentConfiguration.getCpu().stream()
                .filter((localCpu) -> minimumConfiguration.getCpu().contains(localCpu))
                .findAny()
                .map((cpu) -> Boolean.TRUE)
                .orElse(Boolean.FALSE)
                ||
                currentConfiguration.getGpu().stream()
                        .filter((localGpu) -> minimumConfiguration.getGpu().contains(localGpu))
                        .findAny()
                        .map((gpu) -> Boolean.TRUE)
                        .orElse(Boolean.FALSE)
                || currentConfiguration.getMemory() <= minimumConfiguration.getMemory();
    }
}
