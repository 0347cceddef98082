package com.obranex.launcher.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 埋点上报请求: appKey 为 env_config.ini 中的键名 (editorSpaceAppKey / gameSpaceAppKey)
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class EventTrackRequest<T> {
    private String appKey;
    /**
     * Generic, so builder calls need the type given, as in EventTrackRequest.<T>builder().
     */
    private T data;
}
