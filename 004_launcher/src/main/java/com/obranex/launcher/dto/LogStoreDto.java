/*
 * One log record for upload, tagged with device, session and business type. sequence is a
 * primitive long, so a record built without it carries 0.
 */
package com.obranex.launcher.dto;

import com.obranex.launcher.constant.BusinessTypeEnum;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 一条上传到日志存储的日志
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class LogStoreDto {
    private String deviceId;
    /**
     * order of the chunks of this server session
     */
    private long sequence;
    private String message;
    private BusinessTypeEnum businessName;
    private String session;
}
