/*
 * Carries one log record's data as a mutable bean: protocol version, request, machine and startup
 * IDs, thread ID and name, serial number, timestamp, level, type, a list of dynamic fields, the
 * message body and the logging class name. Instances come from builder(). The nested
 * JsonDataBuilder collects values through chained setters, and build() passes all thirteen to the
 * package-private constructor. After that, the getters and setters read and change the same
 * fields. equals, hashCode and toString each cover all thirteen fields, so two records with the
 * same values are equal however they were made.
 */
package com.obranex.lib.smith.log.core.jsonserialization;

import com.obranex.lib.smith.log.field.Field;

import java.util.List;

/**
 * @desc 序列化数据
 */
public class JsonData {

    /** 协议版本 */
    private String schema;

    /** 请求ID */
    private String reqId;

    /** 设备IP */
    private String machineIp;

    /** 启动ID */
    private String startupId;

    /** 线程ID */
    private long threadId;

    /** 线程名 */
    private String threadName;

    /** 序列号 */
    private int serialNo;

    /** 打印日志时间 */
    private long timestamp;

    /** 打印日志级别 */
    private int level;

    /** 日志类型 */
    private int type;

    /** 动态字段数据 */
    private List<Field> fields;

    /** 日志信息 */
    private String body;

    /** 打印日志的类名 */
    private String className;

    /**
     * Package-private, so code outside this package gets instances only through builder(). The
     * arguments are stored as given, so the fields list is shared with the caller rather than
     * copied.
     */
    JsonData(String schema, String reqId, String machineIp, String startupId, long threadId, String threadName, int serialNo, long timestamp, int level, int type, List<Field> fields, String body, String className) {
        this.schema = schema;
        this.reqId = reqId;
        this.machineIp = machineIp;
        this.startupId = startupId;
        this.threadId = threadId;
        this.threadName = threadName;
        this.serialNo = serialNo;
        this.timestamp = timestamp;
        this.level = level;
        this.type = type;
        this.fields = fields;
        this.body = body;
        this.className = className;
    }

    /**
     * Each call returns a new builder with every string and the list null and every number zero.
     * Fields not set before build() keep those defaults.
     */
    public static JsonData.JsonDataBuilder builder() {
        return new JsonData.JsonDataBuilder();
    }

    public String getSchema() {
        return this.schema;
    }

    public String getReqId() {
        return this.reqId;
    }

    public String getMachineIp() {
        return this.machineIp;
    }

    public String getStartupId() {
        return this.startupId;
    }

    public long getThreadId() {
        return this.threadId;
    }

    public String getThreadName() {
        return this.threadName;
    }

    public int getSerialNo() {
        return this.serialNo;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getLevel() {
        return this.level;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it also change this record,
     * including what equals and hashCode see.
     */
    public List<Field> getFields() {
        return this.fields;
    }

    public String getBody() {
        return this.body;
    }

    public String getClassName() {
        return this.className;
    }

    /**
     * Every setter changes a field that equals and hashCode read. A record changed after being put
     * in a hash-based set, or used as a map key, will no longer be found under its old hash.
     */
    public void setSchema(final String schema) {
        this.schema = schema;
    }

    public void setReqId(final String reqId) {
        this.reqId = reqId;
    }

    public void setMachineIp(final String machineIp) {
        this.machineIp = machineIp;
    }

    public void setStartupId(final String startupId) {
        this.startupId = startupId;
    }

    public void setThreadId(final long threadId) {
        this.threadId = threadId;
    }

    public void setThreadName(final String threadName) {
        this.threadName = threadName;
    }

    public void setSerialNo(final int serialNo) {
        this.serialNo = serialNo;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLevel(final int level) {
        this.level = level;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public void setFields(final List<Field> fields) {
        this.fields = fields;
    }

    public void setBody(final String body) {
        this.body = body;
    }

    public void setClassName(final String className) {
        this.className = className;
    }

    /**
     * Two records are equal only when all thirteen fields match. Numbers compare by value, and
     * strings and the list by their own equals; two nulls count as equal, and null against
     * non-null as unequal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof JsonData)) {
            return false;
        }
        final JsonData other = (JsonData) o;
        // Asking the other object whether it accepts this one keeps the result symmetric if a
        // subclass overrides canEqual to refuse plain JsonData instances.
        if (!other.canEqual(this)) {
            return false;
        }
        // The five primitive fields are checked first; they are cheap and end the comparison early
        // on a mismatch.
        if (this.getThreadId() != other.getThreadId()) {
            return false;
        }
        if (this.getSerialNo() != other.getSerialNo()) {
            return false;
        }
        if (this.getTimestamp() != other.getTimestamp()) {
            return false;
        }
        if (this.getLevel() != other.getLevel()) {
            return false;
        }
        if (this.getType() != other.getType()) {
            return false;
        }
        final Object this$schema = this.getSchema();
        final Object other$schema = other.getSchema();
        if (this$schema == null ? other$schema != null : !this$schema.equals(other$schema)) {
            return false;
        }
        final Object this$reqId = this.getReqId();
        final Object other$reqId = other.getReqId();
        if (this$reqId == null ? other$reqId != null : !this$reqId.equals(other$reqId)) {
            return false;
        }
        final Object this$machineIp = this.getMachineIp();
        final Object other$machineIp = other.getMachineIp();
        if (this$machineIp == null ? other$machineIp != null : !this$machineIp.equals(other$machineIp)) {
            return false;
        }
        final Object this$startupId = this.getStartupId();
        final Object other$startupId = other.getStartupId();
        if (this$startupId == null ? other$startupId != null : !this$startupId.equals(other$startupId)) {
            return false;
        }
        final Object this$threadName = this.getThreadName();
        final Object other$threadName = other.getThreadName();
        if (this$threadName == null ? other$threadName != null : !this$threadName.equals(other$threadName)) {
            return false;
        }
        // List equality compares elements pairwise in order using Field's equals, so the same
        // fields in a different order make the records unequal.
        final Object this$fields = this.getFields();
        final Object other$fields = other.getFields();
        if (this$fields == null ? other$fields != null : !this$fields.equals(other$fields)) {
            return false;
        }
        final Object this$body = this.getBody();
        final Object other$body = other.getBody();
        if (this$body == null ? other$body != null : !this$body.equals(other$body)) {
            return false;
        }
        final Object this$className = this.getClassName();
        final Object other$className = other.getClassName();
        if (this$className == null ? other$className != null : !this$className.equals(other$className)) {
            return false;
        }
        return true;
    }

    /**
     * Accepts any JsonData, subclasses included. A subclass that adds state has to override this
     * so that equals stays symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof JsonData;
    }

    @Override
    public int hashCode() {
        // Combines the fields in the same order as equals. The running value is multiplied by 59
        // before each part is added, a null reference adds 43, and int overflow simply wraps
        // around.
        final int PRIME = 59;
        int result = 1;
        final long $threadId = this.getThreadId();
        // A long is folded to an int by XOR-ing its upper 32 bits into its lower ones. For
        // example, threadId 0x100000005 gives 0x100000004, which casts to 4, so the result so far
        // is 1 * 59 + 4 = 63.
        result = result * PRIME + (int) ($threadId >>> 32 ^ $threadId);
        result = result * PRIME + this.getSerialNo();
        final long $timestamp = this.getTimestamp();
        result = result * PRIME + (int) ($timestamp >>> 32 ^ $timestamp);
        result = result * PRIME + this.getLevel();
        result = result * PRIME + this.getType();
        final Object $schema = this.getSchema();
        result = result * PRIME + ($schema == null ? 43 : $schema.hashCode());
        final Object $reqId = this.getReqId();
        result = result * PRIME + ($reqId == null ? 43 : $reqId.hashCode());
        final Object $machineIp = this.getMachineIp();
        result = result * PRIME + ($machineIp == null ? 43 : $machineIp.hashCode());
        final Object $startupId = this.getStartupId();
        result = result * PRIME + ($startupId == null ? 43 : $startupId.hashCode());
        final Object $threadName = this.getThreadName();
        result = result * PRIME + ($threadName == null ? 43 : $threadName.hashCode());
        final Object $fields = this.getFields();
        result = result * PRIME + ($fields == null ? 43 : $fields.hashCode());
        final Object $body = this.getBody();
        result = result * PRIME + ($body == null ? 43 : $body.hashCode());
        final Object $className = this.getClassName();
        result = result * PRIME + ($className == null ? 43 : $className.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, and the list prints through its own toString.
        return "JsonData(schema=" + this.getSchema() + ", reqId=" + this.getReqId() + ", machineIp=" + this.getMachineIp() + ", startupId=" + this.getStartupId() + ", threadId=" + this.getThreadId() + ", threadName=" + this.getThreadName() + ", serialNo=" + this.getSerialNo() + ", timestamp=" + this.getTimestamp() + ", level=" + this.getLevel() + ", type=" + this.getType() + ", fields=" + this.getFields() + ", body=" + this.getBody() + ", className=" + this.getClassName() + ")";
    }

    /**
     * Mutable collector for the same thirteen values. Each setter returns the builder itself so
     * calls can be chained, and the builder is not tied to any record until build() is called.
     */
    public static class JsonDataBuilder {
        private String schema;
        private String reqId;
        private String machineIp;
        private String startupId;
        private long threadId;
        private String threadName;
        private int serialNo;
        private long timestamp;
        private int level;
        private int type;
        private List<Field> fields;
        private String body;
        private String className;

        /**
         * Package-private, so outside this package a builder is obtained only through
         * JsonData.builder().
         */
        JsonDataBuilder() {
        }

        public JsonData.JsonDataBuilder schema(final String schema) {
            this.schema = schema;
            return this;
        }

        public JsonData.JsonDataBuilder reqId(final String reqId) {
            this.reqId = reqId;
            return this;
        }

        public JsonData.JsonDataBuilder machineIp(final String machineIp) {
            this.machineIp = machineIp;
            return this;
        }

        public JsonData.JsonDataBuilder startupId(final String startupId) {
            this.startupId = startupId;
            return this;
        }

        public JsonData.JsonDataBuilder threadId(final long threadId) {
            this.threadId = threadId;
            return this;
        }

        public JsonData.JsonDataBuilder threadName(final String threadName) {
            this.threadName = threadName;
            return this;
        }

        public JsonData.JsonDataBuilder serialNo(final int serialNo) {
            this.serialNo = serialNo;
            return this;
        }

        public JsonData.JsonDataBuilder timestamp(final long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public JsonData.JsonDataBuilder level(final int level) {
            this.level = level;
            return this;
        }

        public JsonData.JsonDataBuilder type(final int type) {
            this.type = type;
            return this;
        }

        /**
         * Stores the list reference as given; build() hands that same reference to the record.
         */
        public JsonData.JsonDataBuilder fields(final List<Field> fields) {
            this.fields = fields;
            return this;
        }

        public JsonData.JsonDataBuilder body(final String body) {
            this.body = body;
            return this;
        }

        public JsonData.JsonDataBuilder className(final String className) {
            this.className = className;
            return this;
        }

        /**
         * Reads the builder's current values on each call, so one builder can build several
         * records. Records built from it share the same fields list object.
         */
        public JsonData build() {
            return new JsonData(this.schema, this.reqId, this.machineIp, this.startupId, this.threadId, this.threadName, this.serialNo, this.timestamp, this.level, this.type, this.fields, this.body, this.className);
        }

        @Override
        public String toString() {
            // Reads the builder's fields directly, since the builder has no getters.
            return "JsonData.JsonDataBuilder(schema=" + this.schema + ", reqId=" + this.reqId + ", machineIp=" + this.machineIp + ", startupId=" + this.startupId + ", threadId=" + this.threadId + ", threadName=" + this.threadName + ", serialNo=" + this.serialNo + ", timestamp=" + this.timestamp + ", level=" + this.level + ", type=" + this.type + ", fields=" + this.fields + ", body=" + this.body + ", className=" + this.className + ")";
        }
    }
}
