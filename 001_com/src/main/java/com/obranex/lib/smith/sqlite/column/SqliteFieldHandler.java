/*
 * Reads and writes one reflected field on a target object, converting values in SQLite's storage
 * classes into the field's declared Java type. setString, setInteger, setReal and setBlob each
 * branch on the field's class and end in setValue, which writes through reflection. setInteger,
 * setReal and setBlob throw a RuntimeException for a field type they do not handle, while
 * setString falls back to JSON parsing.
 */
package com.obranex.lib.smith.sqlite.column;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqliteFieldHandler {

    private static final Logger log = LoggerFactory.getLogger("SqliteFieldHandler");

    public final Field field;

    public SqliteFieldHandler(Field field) {
        this.field = field;
        // Access is enabled once here, so later reflective reads and writes also reach private
        // fields.
        field.setAccessible(true);
    }

    /**
     * SneakyThrows lets reflection's checked IllegalAccessException escape without being declared.
     */
    @SneakyThrows
    public Object getValue(Object target) {
        return this.field.get(target);
    }

    @SneakyThrows
    public void setValue(Object target, Object value) {
        this.field.set(target, value);
    }

    public void setBlob(Object target, byte[] value) {
        Class<?> t = this.field.getType();
        // Only a byte[] field accepts a blob; any other type throws before the value is looked at.
        if (t != byte[].class) {
            throw new RuntimeException("set blob by type is " + t);
        }
        if (value == null) {
            if (!t.isPrimitive()) {
                setValue(target, null);
            }
            return;
        }
        setValue(target, value);
    }

    public void setString(Object target, String value) {
        Class<?> t = this.field.getType();
        if (value == null) {
            // Null is written only to object fields; a primitive field keeps its current value,
            // because reflection cannot store null into a primitive.
            if (!t.isPrimitive()) {
                setValue(target, null);
            }
            return;
        }

        // The parse calls throw NumberFormatException on malformed text, e.g. "1.5" for an int
        // field.
        if (t == byte.class || t == Byte.class) {
            setValue(target, Byte.parseByte(value));
            return;
        }

        if (t == short.class || t == Short.class) {
            setValue(target, Short.parseShort(value));
            return;
        }

        if (t == int.class || t == Integer.class) {
            setValue(target, Integer.parseInt(value));
            return;
        }

        if (t == long.class || t == Long.class) {
            setValue(target, Long.parseLong(value));
            return;
        }

        if (t == float.class || t == Float.class) {
            setValue(target, Float.parseFloat(value));
            return;
        }

        if (t == double.class || t == Double.class) {
            setValue(target, Double.parseDouble(value));
            return;
        }

        if (t == boolean.class || t == Boolean.class) {
            // Case-insensitive: "TRUE" or "1" gives true, and any other text, e.g. "yes", gives
            // false.
            String b = value.toLowerCase(Locale.ROOT);
            boolean v = b.equals("true") || b.equals("1");
            setValue(target, v);
            return;
        }

        if (t == String.class) {
            setValue(target, value);
            return;
        }

        // This matches only a field declared exactly as List; an ArrayList or Collection field
        // falls through to JSON.parseObject.
        if (t == List.class) {
            // The element type comes from the generic declaration, e.g. List<Foo> gives Foo, and
            // each JSON array item is converted to it; a raw List field fails this cast.
            ParameterizedType pt = (ParameterizedType) this.field.getGenericType();
            Type at = pt.getActualTypeArguments()[0];
            JSONArray array = JSON.parseArray(value);
            List<Object> list = new LinkedList<>();
            for (int i = 0; i < array.size(); i++) {
                list.add(array.getObject(i, at));
            }
            setValue(target, list);
            return;
        }

        // Any other class is read as a JSON object with fastjson into the field's type.
        setValue(target, JSON.parseObject(value, t));
    }

    /**
     * Narrows with Java's primitive conversions, so 300 stored into a byte field becomes 44; a
     * null value throws NullPointerException.
     */
    public void setInteger(Object target, Long value) {
        Class<?> t = this.field.getType();
        if (t == byte.class || t == Byte.class) {
            setValue(target, value.byteValue());
            return;
        }

        if (t == short.class || t == Short.class) {
            setValue(target, value.shortValue());
            return;
        }

        if (t == int.class || t == Integer.class) {
            setValue(target, value.intValue());
            return;
        }

        if (t == long.class || t == Long.class) {
            setValue(target, value);
            return;
        }

        throw new RuntimeException("set integer by type is " + t);
    }

    /**
     * Takes any Number and converts it through floatValue or doubleValue; integral fields are
     * refused here and belong to setInteger.
     */
    public void setReal(Object target, Number value) {
        Class<?> t = this.field.getType();
        if (t == float.class || t == Float.class) {
            setValue(target, value.floatValue());
            return;
        }

        if (t == double.class || t == Double.class) {
            setValue(target, value.doubleValue());
            return;
        }

        throw new RuntimeException("set real by type is " + t);
    }

}
