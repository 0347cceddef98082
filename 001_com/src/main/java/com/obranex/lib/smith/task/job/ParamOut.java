/*
 * Output parameter with the same storage and conversion as Param; its separate type is what
 * ParamIn links accept.
 */
package com.obranex.lib.smith.task.job;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

public class ParamOut<T> extends Param<T> {

    ParamOut(Field bind, JSONObject bindData) {
        super(bind, bindData);
    }

    ParamOut(Type type, String name, JSONObject bindData) {
        super(type, name, bindData);
    }

}
