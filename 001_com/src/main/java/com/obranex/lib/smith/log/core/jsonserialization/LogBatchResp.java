package com.obranex.lib.smith.log.core.jsonserialization;

import lombok.Data;

/**
 * @desc POST log/pushBatch 的返回信息
 */
@Data
public class LogBatchResp {
    private LogBatchRespData data;
}
