/*
 * Serializes objects to JSON with fastjson, choosing the property naming strategy from a
 * NamingStrategy annotation found for the object's class or from an explicit argument. One
 * SerializeConfig per PropertyNamingStrategy value is built once at class load and then only read,
 * and every path writes with KEY_FEATURES.
 */
package com.obranex.lib.smith.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.obranex.lib.smith.feishu.NamingStrategy;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonStd {

    private final static Logger log = LoggerFactory.getLogger(JsonStd.class);

    /**
     * Enums are written through toString, and circular-reference detection is off, so an object
     * reached twice is written out in full each time rather than as a reference.
     */
    public final static SerializerFeature[] KEY_FEATURES = new SerializerFeature[]{
            SerializerFeature.WriteEnumUsingToString,
            SerializerFeature.DisableCircularReferenceDetect
    };

    public final static SerializerFeature[] PRETTY_FEATURES = new SerializerFeature[]{
            SerializerFeature.WriteEnumUsingToString,
            SerializerFeature.DisableCircularReferenceDetect,
            SerializerFeature.PrettyFormat
    };

    private final static Map<PropertyNamingStrategy, SerializeConfig> NAMING_CACHE = new HashMap<>();

    static {
        for (PropertyNamingStrategy value : PropertyNamingStrategy.values()) {
            SerializeConfig config = new SerializeConfig();
            config.propertyNamingStrategy = value;
            NAMING_CACHE.put(value, config);
        }
    }

    public static String toString(Object object) {
        // A null result falls through to fastjson's default naming in the overload below.
        NamingStrategy strategy = Reflector.Annotation.findFirst(object.getClass(), NamingStrategy.class);
        return toString(object, strategy);
    }

    public static String toString(Object object, PropertyNamingStrategy strategy) {
        return JSON.toJSONString(object, NAMING_CACHE.get(strategy), KEY_FEATURES);
    }

    public static String toString(Object object, NamingStrategy strategy) {
        if (strategy != null) {
            return toString(object, strategy.value());
        } else {
            return JSON.toJSONString(object, KEY_FEATURES);
        }
    }
}
