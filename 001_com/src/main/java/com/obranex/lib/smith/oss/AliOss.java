/*
 * Wraps an OSS client bound to one bucket. The Builder gathers endpoint, credentials and bucket,
 * and build creates the client once. The put methods upload a string or a file under a key, and
 * get downloads a key to a local file. Client and bucket are fixed at construction and shared by
 * every call.
 */
package com.obranex.lib.smith.oss;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.model.GetObjectRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One bucket of an Aliyun OSS store. Anything the builder is not given comes from the JVM system
 * properties `oss.endpoint`, `oss.accessKeyId` and `oss.accessKeySecret`; failures are logged and
 * reported as false.
 */
public class AliOss {
    private static final Logger log = LoggerFactory.getLogger(AliOss.class);

    private final OSS client;
    private final String bucket;

    private AliOss(Builder builder) {
        // Values left unset in the builder, and system properties that are absent, are passed on
        // here as null.
        this.client = new OSSClientBuilder().build(builder.endpoint, builder.accessKeyId, builder.accessKeySecret);
        this.bucket = builder.bucket;
    }

    public boolean put(String content, Charset charset, String key) {
        try {
            // The string is encoded with the given charset before upload, e.g. "é" becomes two
            // bytes in UTF-8; a null content throws inside the try and yields false.
            client.putObject(bucket, key, new ByteArrayInputStream(content.getBytes(charset)));
            return true;
        } catch (Exception e) {
            log.error("oss put {} failed", key, e);
            return false;
        }
    }

    public boolean put(File file, String key) {
        try {
            client.putObject(bucket, key, file);
            return true;
        } catch (Exception e) {
            log.error("oss put {} from {} failed", key, file, e);
            return false;
        }
    }

    public boolean get(String key, File dst) {
        try {
            // Resolving to an absolute path first means a bare name like "out.txt" still has a
            // parent directory to create.
            File parent = dst.getAbsoluteFile().getParentFile();
            if (parent != null) {
                // Creates missing parent folders so the download has somewhere to write.
                parent.mkdirs();
            }
            client.getObject(new GetObjectRequest(bucket, key), dst);
            return true;
        } catch (Exception e) {
            log.error("oss get {} to {} failed", key, dst, e);
            return false;
        }
    }

    public static class Builder {
        /**
         * Defaults are read when each Builder is created, so properties set later do not affect an
         * existing builder.
         */
        private String endpoint = System.getProperty("oss.endpoint");
        private String accessKeyId = System.getProperty("oss.accessKeyId");
        private String accessKeySecret = System.getProperty("oss.accessKeySecret");
        private String bucket;

        public Builder setEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder setAccess(String accessKeyId, String accessKeySecret) {
            this.accessKeyId = accessKeyId;
            this.accessKeySecret = accessKeySecret;
            return this;
        }

        /**
         * Bucket has no property fallback and stays null unless set.
         */
        public Builder setBucket(String bucket) {
            this.bucket = bucket;
            return this;
        }

        public AliOss build() {
            return new AliOss(this);
        }
    }
}
