/*
 * Flattens an object's fields into a string map, keyed by the JsonProperty name when present, with
 * each value stored as its JSON text.
 */
package com.obranex.launcher.util;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class ReflectUtil {

    /**
     * 获取对象的属性及值的map映射
     */
    public static Map<String, String> flatObject(Object o) {
        // Only fields declared on the runtime class itself are read, not inherited ones, though
        // static fields are included.
        Field[] fields = o.getClass().getDeclaredFields();
        Map<String, String> fieldMap = new HashMap<>(fields.length);

        try {
            for (Field field : fields) {
                field.setAccessible(true);

                JsonProperty jsonProperty = field.getAnnotation(JsonProperty.class);
                if (jsonProperty != null) {
                    // Values are JSON text, so a String "a" is stored with its quotes and a null
                    // as "null".
                    fieldMap.put(jsonProperty.value(), JsonUtil.stringify(field.get(o)));
                } else {
                    fieldMap.put(field.getName(), JsonUtil.stringify(field.get(o)));
                }
            }

            return fieldMap;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private ReflectUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
