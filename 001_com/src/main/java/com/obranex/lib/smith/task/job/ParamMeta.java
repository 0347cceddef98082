/*
 * Keeps a parameter's declared type and key name together with its backing JSONObject and its
 * owning Job. The inner Meta converts raw JSON scalars, arrays and objects into that declared
 * type. The type comes either from the first generic argument of a field or is passed in directly.
 * Scalar conversions match the type by identity against boxed classes, so a primitive class token
 * such as int.class falls through to TransFailedException.
 */
package com.obranex.lib.smith.task.job;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;

// binds a parameter's type and name to its backing JSONObject
public class ParamMeta<T> {

    /**
     * The message names the source's runtime class, or "null object" when the source is null.
     */
    public static class TransFailedException extends RuntimeException {
        public TransFailedException(Object src, Type dst) {
            super(String.format("type trans failed: `%s` -> `%s`", src != null ? src.getClass().toString() : "null object", dst));
        }
    }

    /**
     * Assigned from outside; it stays null until then, for example when ParamInList.append copies
     * its own parent onto each entry.
     */
    Job parent;

    final Meta meta;
    /**
     * Not final, so relinkData can point entries at a replaced data object.
     */
    JSONObject data;

    class Meta {
        final Type type;
        final String name;

        /**
         * The field must be parameterized; a field declared as ParamIn<Long> x gives type Long and
         * name "x", and a raw ParamIn field throws.
         */
        public Meta(Field bind) {
            Type t = bind.getGenericType();
            if (!(t instanceof ParameterizedType)) {
                throw new RuntimeException("should never happened " + t);
            }
            ParameterizedType pt = (ParameterizedType) t;
            this.type = pt.getActualTypeArguments()[0];
            this.name = bind.getName();
        }

        public Meta(Type type, String name) {
            this.type = type;
            this.name = name;
        }

        /**
         * Narrowing uses Java's primitive conversions, so 300 converted to Byte gives 44.
         * BigInteger and BigDecimal are parsed from toString, so a Double 1.5 converted to
         * BigInteger throws NumberFormatException.
         */
        public T to(Number number) {
            if (type == Object.class) {
                return (T) number;
            }
            if (type == Byte.class) {
                return (T) (Byte) number.byteValue();
            }
            if (type == Short.class) {
                return (T) (Short) number.shortValue();
            }
            if (type == Integer.class) {
                return (T) (Integer) number.intValue();
            }
            if (type == Long.class) {
                return (T) (Long) number.longValue();
            }
            if (type == Float.class) {
                return (T) (Float) number.floatValue();
            }
            if (type == Double.class) {
                return (T) (Double) number.doubleValue();
            }
            if (type == BigInteger.class) {
                return (T) new BigInteger(number.toString());
            }
            if (type == BigDecimal.class) {
                return (T) new BigDecimal(number.toString());
            }
            throw new TransFailedException(number, this.type);
        }

        public T to(Boolean bool) {
            if (type == Object.class) {
                return (T) bool;
            }
            if (type == Boolean.class) {
                return (T) bool;
            }
            throw new TransFailedException(bool, this.type);
        }

        /**
         * For Boolean, only "true" in any case or "1" gives true, and any other text, such as
         * "yes", gives false. Numeric targets parse strictly, so "1.0" for Integer throws
         * NumberFormatException instead of TransFailedException.
         */
        public T to(String data) {
            if (type == Object.class) {
                return (T) data;
            }
            if (type == String.class) {
                return (T) data;
            }
            if (type == Boolean.class) {
                boolean b = "true".equalsIgnoreCase(data);
                b |= "1".equals(data);
                return (T) (Boolean) b;
            }
            if (type == Byte.class) {
                return (T) (Byte) Byte.valueOf(data);
            }
            if (type == Short.class) {
                return (T) (Short) Short.valueOf(data);
            }
            if (type == Integer.class) {
                return (T) (Integer) Integer.valueOf(data);
            }
            if (type == Long.class) {
                return (T) (Long) Long.valueOf(data);
            }
            if (type == Float.class) {
                return (T) (Float) Float.valueOf(data);
            }
            if (type == Double.class) {
                return (T) (Double) Double.valueOf(data);
            }
            if (type == BigInteger.class) {
                return (T) new BigInteger(data);
            }
            if (type == BigDecimal.class) {
                return (T) new BigDecimal(data);
            }
            throw new TransFailedException(data, this.type);
        }

        /**
         * Delegates to fastjson's typed conversion, which uses the full generic type, so a type
         * such as List<String> converts its elements too.
         */
        public T to(JSONArray array) {
            return array.toJavaObject(type);
        }

        public T to(JSONObject object) {
            return object.toJavaObject(type);
        }

    }

    ParamMeta(Field bind, JSONObject bindData) {
        this.meta = new Meta(bind);
        this.data = bindData;
    }

    ParamMeta(Type type, String name, JSONObject bindData) {
        this.meta = new Meta(type, name);
        this.data = bindData;
    }

    public String getMetaDesc() {
        return String.format("%s %s", meta.type, meta.name);
    }

    public Type getMetaType() {
        return meta.type;
    }

    public String getMetaName() {
        return meta.name;
    }

    public Job getParent() {
        return this.parent;
    }

}
