/*
 * Wraps one shared Jackson ObjectMapper for converting between objects and JSON strings, files and
 * maps. The static block configures the mapper once, before any method can use it. On read it
 * ignores unknown properties, and it writes objects without properties as {}. Each overload
 * handles errors its own way: some log and return "", an empty map or null, while others wrap the
 * failure in RuntimeException, so callers must know which one they call.
 */
package com.obranex.launcher.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JsonUtil {

    private static final Logger log = LoggerFactory.getLogger(JsonUtil.class);

    public static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        MAPPER.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    }

    public static String stringify(Object obj) {
        try {
            // On failure logs and returns "", which is never valid JSON, so an empty result
            // signals the error.
            return MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            log.error("json processing error", e);
            return "";
        }
    }

    public static void stringify(Object obj, File file) {
        // Writes UTF-8, replacing existing content; both serialization and I/O errors are logged
        // and swallowed, so the caller is not told of a failed write.
        try {
            String value = MAPPER.writeValueAsString(obj);
            FileUtils.writeStringToFile(file, value, StandardCharsets.UTF_8);
        } catch (JsonProcessingException e) {
            log.error("json processing error", e);
        } catch (IOException e) {
            log.error("write to file error", e);
        }
    }

    public static Map<String, Object> parse(String json) {
        TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {
        };
        try {
            // Malformed JSON gives an immutable empty map rather than an exception. Valid JSON
            // whose top level is not an object also raises a JsonProcessingException, so "[1]"
            // returns the empty map too.
            return MAPPER.readValue(json, typeRef);
        } catch (JsonProcessingException e) {
            return Collections.emptyMap();
        }
    }

    public static <T> T parse(File file, Class<T> clazz) {
        try {
            // JsonProcessingException extends IOException, so its catch must come first; bad JSON
            // returns null, while a missing or unreadable file throws RuntimeException.
            return MAPPER.readValue(file, clazz);
        } catch (JsonProcessingException e) {
            log.error("json processing error {}", file.getAbsoluteFile(), e);
            return null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T parse(File file, TypeReference<T> typeReference) {
        try (
                InputStream inputStream = Files.newInputStream(file.toPath());
                Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)
        ) {
            // Decodes the bytes as UTF-8 explicitly; every failure, including bad JSON, is
            // rethrown as RuntimeException.
            return MAPPER.readValue(reader, typeReference);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T parse(String json, TypeReference<T> typeReference) {
        try {
            return MAPPER.readValue(json, typeReference);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T parse(String json, Class<T> clazz) {
        try {
            JavaType javaType = MAPPER.getTypeFactory().constructType(clazz);
            return MAPPER.readValue(json, javaType);
        } catch (JsonProcessingException e) {
            log.error("json processing error", e);
            return null;
        }
    }

    public static <T> T parse(Map<String, Object> json, TypeReference<T> typeReference) {
        return MAPPER.convertValue(json, typeReference);
    }

    private JsonUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
