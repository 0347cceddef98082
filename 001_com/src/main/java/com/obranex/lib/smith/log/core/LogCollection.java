/*
 * Turns log calls into JsonData records and routes them to upload. Each textLog, fileLog or bigLog
 * call first checks the dynamic index fields against the fields registered in the server info. It
 * then converts the index into typed fields, builds a record stamped with the context's current
 * serial number, and advances that number. Text records go straight into the context's LogBuffer,
 * file records are pushed only after the file is stored in OSS, and big logs are handed to an
 * UploadBigLog task on Async.SCHEDULER together with the aliOss client. The OSS client is built
 * once in the constructor from the context's OSS config, and every upload path shares it.
 */
package com.obranex.lib.smith.log.core;

import com.obranex.lib.smith.log.constant.Constant;
import com.obranex.lib.smith.log.core.jsonserialization.JsonData;
import com.obranex.lib.smith.log.core.jsonserialization.OssConfig;
import com.obranex.lib.smith.log.core.jsonserialization.RegisterField;
import com.obranex.lib.smith.log.core.jsonserialization.ServerInfoData;
import com.obranex.lib.smith.log.enums.LogFieldTypeEnum;
import com.obranex.lib.smith.log.enums.LogLevelEnum;
import com.obranex.lib.smith.log.enums.LogTypeEnum;
import com.obranex.lib.smith.log.field.Field;
import com.obranex.lib.smith.log.field.NumberField;
import com.obranex.lib.smith.log.field.StringField;
import com.obranex.lib.smith.log.utils.IdUtil;
import com.obranex.lib.smith.log.utils.StringUtil;
import com.obranex.lib.smith.oss.AliOss;
import com.obranex.lib.smith.utils.Async;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogCollection {

    private static final Logger log = LoggerFactory.getLogger(LogCollection.class);
    /**
     * 动态字段和值
     */
    private Map<String,String> index = new ConcurrentHashMap<>();

    private LoggerContext loggerContext;

    /**
     * This stays null when the context had no server info at construction; the log methods reach
     * it only after indexVerify has passed, and indexVerify requires server info.
     */
    private AliOss aliOss;

    public LogCollection(LoggerContext loggerContext) {
        this.loggerContext = loggerContext;
        // When the server info could not be fetched there is no OSS config; records then stay in
        // the local file only, as indexVerify refuses them.
        if (loggerContext.getServerInfo() != null) {
            init(this.loggerContext.getOssConfig().getEndpoint());
        }
    }

    /**
     * Builds the client from the given endpoint plus the credentials and bucket in the context's
     * OSS config; calling it again replaces the client.
     */
    public void init(String endpoint) {
        OssConfig ossConfig = loggerContext.getOssConfig();
        AliOss.Builder builder = new AliOss.Builder();
        builder.setEndpoint(endpoint);
        builder.setAccess(ossConfig.getAccessKeyId(), ossConfig.getAccessKeySecret());
        builder.setBucket(ossConfig.getBucket());
        aliOss = builder.build();
    }

    /**
     * 文本格式的日志
     * 日志计数+1
     * @param msg
     */
    public void textLog(String msg, String className, Long totalMilliSeconds,LogLevelEnum logLevelEnum) throws InterruptedException {
        if (!indexVerify()) {
            return;
        }
        // The record is numbered with the counter value read before the increment, and a record
        // refused by indexVerify leaves the counter unchanged.
        uploadTextLog(indexMap2FieldList(),loggerContext.getSerialNo().get(),msg,className,totalMilliSeconds,logLevelEnum);
        loggerContext.getSerialNo().incrementAndGet();
    }

    /**
     * 文件格式的日志
     * 日志计数+1
     * @param file
     */
    public void fileLog(File file, String className,Long totalMilliSeconds,LogLevelEnum logLevelEnum) throws InterruptedException {
        if (!indexVerify()) {
            return;
        }
        // The counter advances even when the OSS upload fails and no record is queued.
        uploadFileLog(indexMap2FieldList(),loggerContext.getSerialNo().get(),file,className,totalMilliSeconds,logLevelEnum);
        loggerContext.getSerialNo().incrementAndGet();
    }

    /**
     * 文本格式的日志
     * 日志计数+1
     * @param bigLog,format
     */
    public void bigLog(String bigLog, String format, String className, Long totalMilliSeconds,LogLevelEnum logLevelEnum) throws InterruptedException {
        if (!indexVerify()) {
            return;
        }
        // The counter advances as soon as the task has been handed to the scheduler.
        uploadBigLog(indexMap2FieldList(),loggerContext.getSerialNo().get(),bigLog,format,className,totalMilliSeconds,logLevelEnum);
        loggerContext.getSerialNo().incrementAndGet();
    }


    /**
     * 动态字段转换
     * @return
     */
    public List<Field> indexMap2FieldList() {
        // Values that pass isNumeric become number fields; a numeric string beyond int range is
        // kept as a string field.
        List<Field> fieldList = new LinkedList<>();
        for (Map.Entry<String,String> item : index.entrySet()) {
            String value = item.getValue();
            if (StringUtil.isNumeric(value)) {
                int number;
                try {
                    // If isNumeric passes, "42" becomes NumberField 42, while "3000000000"
                    // overflows parseInt and stays a StringField.
                    number = Integer.parseInt(item.getValue());
                } catch (NumberFormatException e) {
                    fieldList.add(new StringField(item.getKey(),item.getValue()));
                    continue;
                }
                fieldList.add(new NumberField(item.getKey(),number));
            } else {
                fieldList.add(new StringField(item.getKey(),item.getValue()));
            }
        }
        return fieldList;
    }

    public void uploadTextLog(List<Field> fields, int serialNo, String msg, String className,Long totalMilliSeconds,LogLevelEnum level) throws InterruptedException {
        createTextJson(fields, LogTypeEnum.LOG.getCode(), serialNo, msg,className,totalMilliSeconds,level.getCode());
    }

    public void uploadFileLog(List<Field> fields, int serialNo, File file, String className,Long totalMilliSeconds,LogLevelEnum level) throws InterruptedException {
        createFileJson(fields, LogTypeEnum.FILE.getCode(), serialNo, file,className,totalMilliSeconds,level.getCode());
    }

    /**
     * The format argument, named file here, becomes the record body; bigLog itself is passed only
     * to the UploadBigLog task, and the record is typed FILE like file logs.
     */
    public void uploadBigLog(List<Field> fields, int serialNo, String bigLog,String file, String className,long totalMilliSeconds,LogLevelEnum level) throws InterruptedException {
        createBigLogJson(fields, LogTypeEnum.FILE.getCode(), serialNo, bigLog,file,className,totalMilliSeconds,level.getCode());
    }

    public JsonData createJsonData(List<Field> fields,int type,int serialNO, String msg, String className, Long totalMilliSeconds,Integer level) {
        // The record gets its own copy of the list, so later changes to the caller's list do not
        // reach it.
        List<Field> fieldList = new ArrayList<>(fields);
        // Each record gets a fresh reqId from IdUtil.simpleUUID; that id matches the record to the
        // server's failMap and also forms its OSS key.
        return JsonData.builder()
                .schema(Constant.SCHEMA)
                .reqId(IdUtil.simpleUUID())
                .machineIp(loggerContext.getMachineIp())
                .startupId(loggerContext.getStartupId())
                .threadId(Thread.currentThread().getId())
                .threadName(Thread.currentThread().getName())
                .serialNo(serialNO)
                .timestamp(totalMilliSeconds)
                .level(level)
                .type(type)
                .fields(fieldList)
                .body(msg)
                .className(className).build();
    }

    public void createTextJson(List<Field> field, int type, int serialNO, String msg, String className,Long totalMilliSeconds,Integer level) throws InterruptedException {
        JsonData jsonData = createJsonData(field,type,serialNO,msg,className,totalMilliSeconds,level);
        //将jsonData加入缓存队列
        loggerContext.getLogBuffer().push(jsonData);
    }

    public void createFileJson(List<Field> field, int type, int serialNO, File file,String className,long totalMilliSeconds,Integer level) throws InterruptedException {
        // For file logs the body is only the file name; the content goes to OSS under a key built
        // from the same reqId, which ties the two together.
        JsonData jsonData = createJsonData(field,type,serialNO,file.getName(),className,totalMilliSeconds,level);
        // Only a successful OSS put queues the record; after a failed upload, the stack trace is
        // all that remains of it.
        if (uploadFile(file,jsonData.getReqId())) {
            loggerContext.getLogBuffer().push(jsonData);
        }
    }

    public void createBigLogJson(List<Field> field, int type, int serialNO, String bigLog,String msg, String className, long totalMilliSeconds,Integer level) throws InterruptedException {
        JsonData jsonData = createJsonData(field,type,serialNO,msg,className,totalMilliSeconds,level);
        Async.SCHEDULER.execute(new UploadBigLog(jsonData,bigLog,aliOss,loggerContext));
    }

    /**
     * Every index entry must be non-null, registered on the server, and match its registered type:
     * numeric strings need NUMBER, all others STRING. An empty index passes unless there is no
     * server info.
     */
    public boolean indexVerify() {
        if (loggerContext.getServerInfo() == null) {
            return false;
        }
        ServerInfoData serverInfoData = loggerContext.getServerInfo().getData();
        List<RegisterField> registerFieldLists = serverInfoData.getRegisterFieldList();
        Iterator iterable = registerFieldLists.iterator();
        List<String> logFieldList = new LinkedList<>();
        // Builds the list of registered names for the membership check and a name-to-field map for
        // the type check; duplicate names in the server list make Collectors.toMap throw
        // IllegalStateException.
        while(iterable.hasNext()) {
            logFieldList.add(((RegisterField)iterable.next()).getFieldName());
        }

        Map<String,RegisterField> registerFieldMap = registerFieldLists.stream().collect(Collectors.toMap(RegisterField::getFieldName, Function.identity()));

        // The loop stops at the first bad entry, so one problem is logged per call and the whole
        // record is refused; for example, index {region=eu, count=7} checked against region STRING
        // and count STRING fails on count.
        for(Map.Entry<String,String> item : index.entrySet()) {
            String field = item.getKey();
            String fieldValue = item.getValue();
            if (fieldValue == null) {
                log.error("{}字段的value为空",field);
                return false;
            }

            if (!logFieldList.contains(field)) {
                log.error(("{}字段没有注册，请前往雅典娜{}注册"), field, serverInfoData.getRegisterFieldUrl());
                return false;
            }

            boolean isConform = true;
            if (StringUtil.isNumeric(fieldValue)) {
                isConform = registerFieldMap.get(field).getFieldType() == LogFieldTypeEnum.NUMBER.getCode();
            } else {
                isConform = registerFieldMap.get(field).getFieldType() == LogFieldTypeEnum.STRING.getCode();
            }

            if (!isConform) {
                String registerType = null;
                if (registerFieldMap.get(field).getFieldType() == LogFieldTypeEnum.STRING.getCode()) {
                    registerType = LogFieldTypeEnum.STRING.getMsg();
                } else {
                    registerType = LogFieldTypeEnum.NUMBER.getMsg();
                }

                log.error(("动态字段{}的value类型和雅典娜注册类型不一致，注册类型：{}，而字段value类型：{}"), new Object[]{field, registerType, fieldValue.getClass()});
                return false;
            }
        }
        return true;
    }

    /**
     * 上传大日志
     * @return
     */
    public boolean uploadBigLog(String bigLog,String reqId) {
        boolean res=false;
        try {
            String ossKey = getOssKey(reqId);
            // Any exception is caught and printed, and the method then returns false; the string
            // is written as UTF-8.
            res = aliOss.put(bigLog, StandardCharsets.UTF_8,ossKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 上传文件
     * @param file
     * @return
     */
    public boolean uploadFile(File file,String reqId) {
        boolean res = false;
        try {
            String ossKey = getOssKey(reqId);
            res = aliOss.put(file,ossKey);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The local file is deleted whatever the outcome: success, failure or exception.
            file.delete();
        }
        return res;
    }

    /**
     * Spreads objects across folders by the first three characters of the reqId; with prefix
     * "logs/" and reqId "a1b2c3", the key is "logs/a/1/b/a1b2c3". No separator follows the prefix,
     * and a reqId shorter than three characters makes charAt throw.
     */
    public String getOssKey(String reqId) {
        String prefix = loggerContext.getOssConfig().getPrefix();
        char c1 = reqId.charAt(0);
        char c2 = reqId.charAt(1);
        char c3 = reqId.charAt(2);
        return String.format("%s%s/%s/%s/%s",prefix,c1,c2,c3,reqId);
    }

    /**
     * Returns the live map rather than a copy, so callers add or change dynamic fields through it
     * and later records pick them up; the concurrent map lets other threads read it while it
     * changes.
     */
    public Map<String, String> getIndex() {
        return index;
    }
}
