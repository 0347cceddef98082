/*
 * Loads a logging library's settings from the classpath resource smith-log.properties once, when
 * the class is first initialized, and keeps each value in a static field for the getters to
 * return. The static block first fills the shared Properties object, then runs every setter. Each
 * setter reads one key, falls back to a built-in default when the key is absent, and prints its
 * choice to standard output. The setters are public, so calling one again re-reads the current
 * Properties and replaces that field.
 */
package com.obranex.lib.smith.log.config;

import com.obranex.lib.smith.log.enums.LogLevelEnum;
import com.obranex.lib.smith.log.utils.FileSize;
import com.obranex.lib.smith.log.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 配置文件相关信息管理器，该类首先会读取配置文件内容，并赋对应的值
 * 后续需要读取对应的配置文件信息可以直接调用get方法获取信息
 * </p>
 */
public class LogConfigManager {
    //配置文件相关信息，具体看set方法
    private static final Logger log = LoggerFactory.getLogger(LogConfigManager.class);
    /**
     * Set by initConfigFile and read by every setter. It stays empty when the resource is missing,
     * so each setter then takes its default.
     */
    private static Properties properties;

    /**
     * Defaults to 5 when the timeout_retry_limit key is absent.
     */
    private static int maxNumberOfRetries;
    private static String domain;

    private static Boolean isUpload;

    private static LogLevelEnum level;

    private static String logFilePath;
    private static String fileSize;
    /**
     * Counted in hours; the default of 720 is 30 days times 24.
     */
    private static int fileReservedTime;

    private static Boolean isTimeStrategy;
    private static String timePattern;
    private static String timeDelete;

    private static String appName;

    /**
     * Counted in bytes; the default is 15 * 1024 = 15360.
     */
    private static int maxMsgSize;


    static {
        //先加载配置文件
        initConfigFile();
        //然后依次加载配置信息
        setLevel();
        // Each setter reads its own key from the shared Properties and writes only its own field.
        // The calls depend on initConfigFile having run first, not on their order among
        // themselves.
        setIsUpload();
        setMaxNumberOfRetries();
        setDomain();
        setLogFilePath();
        setFileSize();
        setTimeDelete();
        setFileReservedTime();
        setIsTimeStrategy();
        setTimePattern();
        setAppName();
        setMaxMsgSize();

    }

    /**
     * Replaces properties with a new object on each call. Calling it again does not change the
     * fields until the setters are run again.
     */
    public static void initConfigFile() {
        properties = new Properties();
        // The leading slash looks the resource up at the classpath root rather than beside this
        // class's package.
        InputStream in = LogConfigManager.class.getResourceAsStream("/smith-log.properties");
        if (in == null) {
            // With no resource, properties stays empty, so every setter below uses its default.
            System.out.println(LogConfigManager.class.getName() + ":" + "配置文件smith-log.properties不存在，相关配置按照默认配置");
        } else {
            // A UTF-8 reader keeps non-ASCII values intact. Closing the reader also closes the
            // underlying stream.
            try (InputStreamReader fileReader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                properties.load(fileReader);
            } catch (IOException e) {
                // The error is printed and not rethrown, so startup continues with whatever
                // properties holds.
                e.printStackTrace();
            }
        }
    }

    /**
     * 网络请求最大次数配置
     */
    public static void setMaxNumberOfRetries() {
        String maxRetryNumber = properties.getProperty("timeout_retry_limit");
        if (maxRetryNumber == null) {
            System.out.println(LogConfigManager.class.getName() + ":" + "网络请求最大重试次数没有配置，使用默认网络最大请求次数为：" + 5);
            maxNumberOfRetries = 5;
            return;
        }
        // Unlike setFileReservedTime, there is no numeric check here. A value such as "five"
        // throws NumberFormatException, which during class initialization surfaces as
        // ExceptionInInitializerError.
        maxNumberOfRetries = Integer.parseInt(maxRetryNumber);
        System.out.println(LogConfigManager.class.getName() + ":" + "网络请求最大次数配置为：" + maxNumberOfRetries);
    }

    /**
     * 域名配置
     */
    public static void setDomain() {
        String configDomain = properties.getProperty("url");
        if (configDomain == null) {
            System.out.println(LogConfigManager.class.getName() + ":" + "域名没有配置，使用默认域名为：" + "http://log-collector.example");
            domain = "http://log-collector.example";
            return;
        }
        domain = configDomain;
        System.out.println(LogConfigManager.class.getName() + ":" + "域名配置为：" + domain);
    }

    /**
     * 是否上传服务器
     */
    public static void setIsUpload() {
        String configIsUpload = properties.getProperty("is_upload");
        if (configIsUpload == null) {
            System.out.println(LogConfigManager.class.getName() + ":" + "上传服务器没有设置，默认不上传服务器");
            isUpload = false;
            return;
        }
        // parseBoolean yields true only for "true" in any letter case, so "yes" or "1" disables
        // uploading.
        isUpload = Boolean.parseBoolean(configIsUpload);
        System.out.println(LogConfigManager.class.getName() + ":" + "上传服务器设置为：" + isUpload);
    }

    /**
     * 日志打印级别配置
     */
    public static void setLevel() {
        String configLevel = properties.getProperty("level");
        if (configLevel == null) {
            level = LogLevelEnum.INFO;
            System.out.println(LogConfigManager.class.getName() + ":" + "日志级别没有设置，默认设置为：INFO");
        } else {
            // A result of OFF is treated as an unrecognized value and replaced with INFO, so this
            // setter never leaves level as OFF.
            level = LogLevelEnum.level2Code(configLevel);
            //如果进入OFF，说明配置文件的日志级别设置有误，默认为INFO
            if (level == LogLevelEnum.OFF) {
                level = LogLevelEnum.INFO;
                System.out.println(LogConfigManager.class.getName() + ":" + "日志级别设置失败，默认设置为：INFO");
            } else {
                System.out.println(LogConfigManager.class.getName() + ":" + "日志级别设置为：" + level.getMsg());
            }
        }
    }

    /**
     * 本地文件路径配置
     */
    public static void setLogFilePath() {
        String configLogFilePath = properties.getProperty("log_folder_path");
        if (configLogFilePath == null) {
            System.out.println(LogConfigManager.class.getName() + ":" + "日志文件保存路径未设置，默认保存日志文件到项目路径下logs文件夹");
            // The default is relative to the working directory, for example "logs/" on Unix-like
            // systems.
            logFilePath = "logs" + File.separator;
        } else {
            System.out.println(LogConfigManager.class.getName() + ":" + "日志文件设置保存到本地：" + configLogFilePath);
            // The platform's file separator is always appended, so the configured folder should not
            // end with a separator of its own; the default is the relative "logs" folder.
            logFilePath = configLogFilePath + File.separator;
        }
    }

    /**
     * 日志保存文件设置
     */
    public static void setFileSize() {
        String configFileSize = properties.getProperty("file_size");
        if (configFileSize == null) {
            System.out.println(LogConfigManager.class.getName() + ":" +"日志保存本地文件大小未设置，默认10MB");
            // Kept as text such as "10MB"; nothing here parses or checks it.
            fileSize = "10MB";
        } else {
            fileSize = configFileSize;
            System.out.println(LogConfigManager.class.getName() + ":" +"日志保存本地文件大小设置为：" + fileSize);
        }
    }

    /**
     * 日志保留时间配置，单位为小时
     */
    public static void setFileReservedTime() {
        String configFileReservedTime = properties.getProperty("file_reserved_time");
        if (configFileReservedTime == null) {
            System.out.println(LogConfigManager.class.getName() + ":" +"日志保留时间未设置，默认保留30天");
            fileReservedTime = 720;
        } else if (!StringUtil.isNumeric(configFileReservedTime)){
            System.out.println(LogConfigManager.class.getName() + ":" +"日志保留时间设置出错，默认保留30天");
            fileReservedTime = 720;
        } else {
            System.out.println(LogConfigManager.class.getName() + ":" +"日志保留时间设置为：" + configFileReservedTime + "小时");
            // For example, "48" keeps logs for 48 hours. The message is printed before the value
            // is parsed.
            fileReservedTime = Integer.parseInt(configFileReservedTime);
        }
    }

    /**
     * 是否按时间拆分文件配置
     */
    public static void setIsTimeStrategy() {
        String configIsTimeStrategy = properties.getProperty("is_time_strategy");
        if (configIsTimeStrategy == null) {
            System.out.println(LogConfigManager.class.getName() + ":" +"没有设置是否按时间拆分日志文件，默认不开启");
            isTimeStrategy = false;
        } else {
            // The same parseBoolean rule applies here, so any value other than "true" in some
            // letter case leaves time-based splitting off.
            isTimeStrategy = Boolean.parseBoolean(configIsTimeStrategy);
            System.out.println(LogConfigManager.class.getName() + ":" +"是否开启按时间拆分日志文件设置为：" + isTimeStrategy);
        }
    }

    /**
     * 按时间拆分日志格式配置
     */
    public static void setTimePattern() {
        String configTimePattern = properties.getProperty("time_pattern");
        if (configTimePattern == null) {
            System.out.println(LogConfigManager.class.getName() + ":" +"没有设置时间拆分格式，默认按天拆分");
            // The default pattern changes once per calendar day, so files split by day. A
            // configured pattern is stored verbatim without validation.
            timePattern = "yyyy-MM-dd";
        } else {
            timePattern = configTimePattern;
            System.out.println(LogConfigManager.class.getName() + "：" +"按时间拆分日志格式设置为：" + timePattern);
        }
    }

    /**
     * 日志清除配置
     */
    public static void setTimeDelete() {
        String configTimeDelete = properties.getProperty("time_delete");
        if (configTimeDelete == null) {
            System.out.println(LogConfigManager.class.getName() + ":" +"没有设置清除日志时间，默认每天0点删除");
            // Stored as a string that the messages describe as an hour of the day; it is not
            // range-checked here.
            timeDelete = "0";
        } else {
            timeDelete = configTimeDelete;
            System.out.println(LogConfigManager.class.getName() + ":" +"清除日志时间设置为：" + timeDelete + "点");
        }
    }

    /**
     * 应用名称配置
     */
    public static void setAppName() {
        String configAppName = properties.getProperty("app_name");
        if (configAppName == null) {
            System.out.println(LogConfigManager.class.getName() + ":" +"没有设置应用名称，默认设置为procedure");
            appName = "procedure";
        } else {
            appName = configAppName;
            System.out.println(LogConfigManager.class.getName() + ":" +"应用名称设置为：" + appName);
        }
    }

    /**
     * 最大消息大小配置
     */
    public static void setMaxMsgSize() {
        String configMaxMsgSize = properties.getProperty("max_msg_size");
        if (configMaxMsgSize == null) {
            System.out.println(LogConfigManager.class.getName() + ":" +"没有设置最大消息大小限制，默认设置为15KB");
            maxMsgSize = 15 * 1024;
        } else {
            // FileSize parses the text into a long size, which is narrowed to int. Only sizes up
            // to Integer.MAX_VALUE bytes keep their value.
            maxMsgSize = (int) FileSize.valueOf(configMaxMsgSize).getSize();
            System.out.println(LogConfigManager.class.getName() + ":" +"最大消息大小限制为：" + configMaxMsgSize);
        }
    }

    /**
     * Returns the size in bytes as last set by setMaxMsgSize.
     */
    public static int getMaxMsgSize() {
        return maxMsgSize;
    }

    /**
     * Never OFF after setLevel has run, because that case is replaced with INFO.
     */
    public static LogLevelEnum getLevel() {
        return level;
    }

    public static int getMaxNumberOfRetries() {
        return maxNumberOfRetries;
    }

    public static String getDomain() {
        return domain;
    }

    /**
     * Never null once the class has initialized, since every branch of setIsUpload assigns it.
     */
    public static Boolean getIsUpload() {
        return isUpload;
    }

    /**
     * Always ends with the platform file separator, so callers can append a file name directly.
     */
    public static String getLogFilePath() {
        return logFilePath;
    }

    public static String getFileSize() {
        return fileSize;
    }

    /**
     * Hours of retention, 720 unless configured with a value that passes the numeric check.
     */
    public static int getFileReservedTime() {
        return fileReservedTime;
    }

    /**
     * Never null after initialization; both branches of setIsTimeStrategy assign it.
     */
    public static Boolean getIsTimeStrategy() {
        return isTimeStrategy;
    }

    public static String getTimePattern() {
        return timePattern;
    }

    /**
     * Raw text from time_delete, or "0" by default.
     */
    public static String getTimeDelete() {
        return timeDelete;
    }

    /**
     * Returns "procedure" unless app_name is set.
     */
    public static String getAppName() {
        return appName;
    }
}
