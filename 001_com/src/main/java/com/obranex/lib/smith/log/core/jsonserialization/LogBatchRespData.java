/*
 * Holds the reply to a batch log upload: a success flag and two string-to-string maps. There is no
 * constructor with arguments and no builder, so every field starts null until its setter runs.
 * Equality, hashing and the text form use all three values.
 */
package com.obranex.lib.smith.log.core.jsonserialization;

import java.util.Map;

/**
 * @desc 日志批量上传返回信息
 */
public class LogBatchRespData {

    /** 标识是否是成功， 失败为false */
    private Boolean success;

    private Map<String, String> failMap;

    private Map<String, String> fileMap;

    /**
     * The flag is a Boolean object, so it is null when never set. Using it directly in a condition
     * would then throw a NullPointerException on unboxing.
     */
    public Boolean getSuccess() {
        return this.success;
    }

    public Map<String, String> getFailMap() {
        return this.failMap;
    }

    public Map<String, String> getFileMap() {
        return this.fileMap;
    }

    public void setSuccess(final Boolean success) {
        this.success = success;
    }

    public void setFailMap(final Map<String, String> failMap) {
        this.failMap = failMap;
    }

    public void setFileMap(final Map<String, String> fileMap) {
        this.fileMap = fileMap;
    }

    /**
     * Maps compare by their entries regardless of iteration order, and a null map equals only
     * another null map.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof LogBatchRespData)) {
            return false;
        }
        final LogBatchRespData other = (LogBatchRespData) o;
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$success = this.getSuccess();
        final Object other$success = other.getSuccess();
        if (this$success == null ? other$success != null : !this$success.equals(other$success)) {
            return false;
        }
        final Object this$failMap = this.getFailMap();
        final Object other$failMap = other.getFailMap();
        if (this$failMap == null ? other$failMap != null : !this$failMap.equals(other$failMap)) {
            return false;
        }
        final Object this$fileMap = this.getFileMap();
        final Object other$fileMap = other.getFileMap();
        if (this$fileMap == null ? other$fileMap != null : !this$fileMap.equals(other$fileMap)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof LogBatchRespData;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $success = this.getSuccess();
        // Starts at 1, multiplies by 59 per field and adds 43 for null. With all three fields null
        // the result is ((1*59+43)*59+43)*59+43 = 357642.
        result = result * PRIME + ($success == null ? 43 : $success.hashCode());
        final Object $failMap = this.getFailMap();
        result = result * PRIME + ($failMap == null ? 43 : $failMap.hashCode());
        final Object $fileMap = this.getFileMap();
        result = result * PRIME + ($fileMap == null ? 43 : $fileMap.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "LogBatchRespData(success=" + this.getSuccess() + ", failMap=" + this.getFailMap() + ", fileMap=" + this.getFileMap() + ")";
    }
}
