/*
 * String and int constants shared by the logging client: server paths, the header name and value
 * used by the bulk upload request, the record schema value, a retry count, a config file path, and
 * key names for configuration entries.
 */
package com.obranex.lib.smith.log.constant;

public class Constant {
    public final static String SERVER_INFO = "/log/serverInfo";


    public final static String SLASH = "/";
    public final static String PUSH_BATCH = "/log/pushBatch";
    /**
     * CONTENT_TYPE and APPLICATION_JSON are the header name and value that
     * LogBulkUpload.UploadRequest sends with every batch body.
     */
    public final static String CONTENT_TYPE = "Content-Type";
    public final static String APPLICATION_JSON = "application/json;charset=utf-8";

    /**
     * LogCollection.createJsonData writes this into the schema field of each JsonData record.
     */
    public final static String SCHEMA = "1";

    public final static String DOMAIN_DEFAULT = "http://log-server.example";

    public final static int MAX_NUMBER_OF_RETRIES = 5;

    public final static String CONFIG_FILE_PATH = "/smith-log.properties";

    /**
     * 大括号
     */
    public final static String BRACES = "{}";

    /**
     * 超时重试超时
     */
    public final static String TIMEOUT_RETRY_LIMIT = "timeout_retry_limit";

    /**
     * 路径
     */
    public final static String URL = "url";

    /**
     * 是否上传
     */
    public final static String IS_UPLOAD = "is_upload";

    /**
     * default 级别
     */
    public final static String LEVEL = "level";

    /**
     * 默认的请求版本
     */
    public final static String REQUEST_API_VERSION = "1.3.6";

    /**
     * logs目录路径
     */
    public final static String LOG_FOLDER_PATH = "log_folder_path";

    /**
     * 单个日志文件大小
     */
    public final static String FILE_SIZE = "file_size";

    /**
     * 每个日志保存时间
     */
    public final static String FILE_RESERVED_TIME = "file_reserved_time";

    /**
     * 日志策略
     */
    public final static String IS_TIME_STRATEGY = "is_time_strategy";

    /**
     * 日志时间格式
     */
    public final static String TIME_PATTERN = "time_pattern";

    /**
     * 日志单位
     */
    public final static String TIME_DELETE = "time_delete";

    /**
     * 应用名
     */
    public final static String APP_NAME = "app_name";

    /**
     * 打印的最大日志字节
     */
    public final static String MAX_MSG_SIZE = "max_msg_size";
}
