/*
 * Loads hardware requirements and a community link from the runtime-config remote service once at
 * startup, and records the machine's own CPU, GPU and memory next to them. The map keyed by
 * RuntimeConfigTypeEnum holds the remote CRUSH entry when it could be parsed, and it always holds
 * the LOCAL entry, so callers can compare the two. officialLink falls back to a fixed invite
 * address whenever the remote lookup yields nothing or fails.
 */
package com.obranex.launcher.configuration;

import com.alibaba.fastjson.JSONObject;
import com.obranex.launcher.constant.RuntimeConfigTypeEnum;
import com.obranex.launcher.dto.TaiResourceResultDto;
import com.obranex.launcher.remote.RemoteRuntimeConfigService;
import com.obranex.launcher.service.BaseRequestService;
import com.obranex.launcher.service.EnvService;
import com.obranex.launcher.util.JsonUtil;
import com.obranex.launcher.util.SystemInfoUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

/**
 * remote resource configuration
 */
@Configuration
@Data
public class ResourceRuntimeConfig {

    private static final Logger log= LoggerFactory.getLogger(ResourceRuntimeConfig.class);

    /**
     * load writes at most two entries here, CRUSH and LOCAL.
     */
    private Map<RuntimeConfigTypeEnum, ResourceRuntimeInfo> config = new HashMap<>();

    @Resource
    private BaseRequestService requestService;

    @Resource
    private EnvService envService;

    @Resource
    private RemoteRuntimeConfigService remoteRuntimeConfigService;

    /**
     * After load finishes this is never null, because every path assigns either the fetched link
     * or the default.
     */
    private String officialLink;

    @PostConstruct
    public void load() {

        try {
            // The response value is expected to be a JSON object whose key equal to the CRUSH code
            // holds the requirement lists.
            TaiResourceResultDto configResultDto = remoteRuntimeConfigService.remoteResource(1233001);

            if (configResultDto != null) {

                // A response without data, or a JSON object lacking the CRUSH key, raises an
                // exception that the catch below handles. In that case the CRUSH entry stays
                // absent and officialLink takes the default.
                String value = configResultDto.getData().getValue();

                JSONObject jsonObject = JSONObject.parseObject(value);
                // A null parse result yields an empty string, which parseObject turns into a null
                // ResourceInfo, so no CRUSH entry is stored.
                String jsonString = Optional.ofNullable(jsonObject).map(r -> r.getJSONObject(RuntimeConfigTypeEnum.CRUSH.getCode()).toJSONString()).orElse("");

                ResourceInfo resourceInfo = JSONObject.parseObject(jsonString, ResourceInfo.class);

                // Copies the fields into the builder-based runtime type; ResourceInfo serves only
                // as the JSON binding target.
                Optional.ofNullable(resourceInfo).ifPresent(resourceConfig -> config.put(RuntimeConfigTypeEnum.CRUSH, ResourceRuntimeInfo.builder().cpu(resourceConfig.getCpu()).memory(resourceConfig.getMemory()).gpu(resourceConfig.getGpu()).build()));
            }

            TaiResourceResultDto officialLinkResultDto = remoteRuntimeConfigService.remoteResource(1233002);
            // Each map step turns a null into an empty Optional. So a missing response, data or
            // value, an unparsable value, or a null link for the current distribution all end at
            // the default address.
            officialLink = Optional.ofNullable(officialLinkResultDto).map(TaiResourceResultDto::getData)
                    .map(TaiResourceResultDto.BaseResourceInfo::getValue)
                    .map(json -> JsonUtil.parse(json, OfficialLink.class))
                    .map(link -> link.link(envService.getDistribution()))
                    .orElse("https://discord.com/invite/p12/");

        } catch (Exception ex) {
            // The error is logged at info level and swallowed, so startup continues even when the
            // remote service is unreachable.
            log.info("resource load error", ex);
            officialLink = "https://discord.com/invite/p12/";
        }

        // This runs outside the try, so the LOCAL entry is recorded whatever happened remotely.
        // The CPU name is wrapped in a one-element list to match the list shape of the remote CPU
        // requirements.
        ResourceRuntimeInfo localInfo = ResourceRuntimeInfo.builder()
                .cpu(Collections.singletonList(SystemInfoUtil.getCpuName()))
                .gpu(SystemInfoUtil.getGraphicsCardName())
                .memory(SystemInfoUtil.memory())
                .build();
        log.info("resource load local info: {}", localInfo);
        config.put(RuntimeConfigTypeEnum.LOCAL, localInfo);

    }

    @Data
    @Builder
    public static class ResourceRuntimeInfo {

        private List<String> cpu;

        private List<String> gpu;

        private Integer memory;
    }

    @Data
    public static class ResourceInfo {

        private List<String> cpu;

        private Integer memory;

        private List<String> gpu;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class OfficialLink {

        private String oversea;

        private String domestic;

        public String link(String distribution) {
            // Only the exact string oversea selects the oversea link. Any other value, null
            // included, falls through to domestic, so link(null) returns domestic.
            if ("oversea".equals(distribution)) {
                return oversea;
            } else {
                return domestic;
            }
        }
    }

}
