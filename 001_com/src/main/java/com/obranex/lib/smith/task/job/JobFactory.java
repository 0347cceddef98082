/*
 * Builds Job instances. From a class, it instantiates it, copies config, turns every ParamIn,
 * ParamOut and ParamInList field into a registered param while recording field names in
 * data.fields, collects public StatusTags.Config fields and method results, then runs the
 * ON_JOB_CREATE callbacks. From a JobData record alone it makes a plain Job whose Object-typed
 * params are rebuilt from those recorded names. create(cls, data) combines both: build by class,
 * load the record, then re-append list entries.
 */
package com.obranex.lib.smith.task.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.task.job.a.JobConfig;
import com.obranex.lib.smith.task.job.ctx.StatusTags;
import com.obranex.lib.smith.task.job.d.JobConfigData;
import com.obranex.lib.smith.task.job.d.JobData;
import com.obranex.lib.smith.task.job.i.IOnJobCreate;
import com.obranex.lib.smith.utils.Reflector;
import com.obranex.lib.smith.utils.VarOp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"unchecked", "rawtypes"})
class JobFactory {
    private static final Logger log = LoggerFactory.getLogger(JobFactory.class);

    // 记录字段名, 字段为空时用 constructor 创建参数对象
    @SneakyThrows
    private static void initParam(Job job, String key, Field field, VarOp.New<?> constructor) {
        // Names are grouped under "in", "out" or "list" in a set, so a field seen twice is stored
        // once; create(JobData) reads these same keys back.
        job.data().fields.putIfAbsent(key, new LinkedHashSet<>());
        Set<String> set = (Set<String>) job.data().fields.get(key);
        assert set != null;
        set.add(field.getName());
        field.setAccessible(true);
        Object p;
        p = field.get(job);
        // Only a null field gets a new param; registration into the job's registry happens in that
        // param's initializer block, supplied by the caller's constructor.
        if (p == null) {
            field.set(job, constructor.on());
        }
        ParamMeta<?> param = (ParamMeta<?>) field.get(job);
        // Set for new and pre-existing params alike.
        param.parent = job;
    }

    static <T extends Job> T create(Class<T> cls, JobData data) {
        // Built by class first, so callbacks have already run before the record is loaded.
        T job = create(cls);
        job.deserialize(data);
        for (String fieldName : data.list.keySet()) {
            JSONObject listData = data.list.getJSONObject(fieldName);
            // Sorted by number, so "2" comes before "10".
            ArrayList<String> indices = new ArrayList<>(listData.keySet());
            // A non-numeric key makes parseInt throw NumberFormatException.
            indices.sort(Comparator.comparingInt(Integer::parseInt));
            // Null when the class declares no list field of that name, and the append call then
            // fails.
            ParamInList<?> p = job.list.get(fieldName);
            for (String index : indices) {
                Object v = listData.get(index);
                ParamIn<?> param = p.append(index);
                param.setO(v);
            }
        }
        return job;
    }

    // Shared callback registry filled by Job.addOnCreate and run at the end of create(cls,
    // config).
    final static Set<IOnJobCreate> ON_JOB_CREATE = new HashSet<>();

    @SneakyThrows
    @SuppressWarnings("unchecked")
    static <T extends Job> T create(Class<T> cls, JobConfigData config) {
        // Requires a public no-arg constructor; otherwise the reflective exception is rethrown
        // unchecked.
        T job = (T) cls.getConstructor().newInstance();
        job.data().type = config.type;
        job.retryLimit = config.retryLimit;
        job.timeOutAction = config.timeOutAction;
        job.timeOutRetryLimit = config.timeOutRetryLimit;
        job.data().isExclusive = config.exclusive;
        // The constructor passed here builds an anonymous subclass whose initializer puts the
        // param into the matching registry under its meta name.
        for (Field field : Reflector.Field.findAll(cls)) {
            if (ParamIn.class.isAssignableFrom(field.getType())) {
                initParam(job, "in", field, () -> new ParamIn<Object>(field, job.data().in) {
                    {
                        job.in.map.put(meta.name, this);
                    }
                });
            } else if (ParamOut.class.isAssignableFrom(field.getType())) {
                initParam(job, "out", field, () -> new ParamOut<Object>(field, job.data().out) {
                    {
                        job.out.map.put(meta.name, this);
                    }
                });
            } else if (ParamInList.class.isAssignableFrom(field.getType())) {
                initParam(job, "list", field, () -> new ParamInList<Object>(field, job.data().list) {
                    {
                        job.list.map.put(meta.name, this);
                    }
                });
            }
        }
        for (Field field : Reflector.Field.findAll(cls)) {
            // Exact type match, public and non-null only.
            if (field.getType() != StatusTags.Config.class) {
                continue;
            }
            if (!Modifier.isPublic(field.getModifiers())) {
                continue;
            }
            StatusTags.Config cfg = (StatusTags.Config) field.get(job);
            if (cfg == null) {
                continue;
            }
            // JSON round trip stores a fresh instance, so later changes to the job's field leave
            // the stored config unchanged.
            cfg = JSON.parseObject(JSON.toJSONString(cfg), StatusTags.Config.class);
            job.data().resTagsConfigs.add(cfg);
        }
        // invoke passes no arguments, so a matching method that takes parameters throws; field
        // configs are added before method configs.
        for (Method method : Reflector.Method.findAll(cls)) {
            if (method.getReturnType() != StatusTags.Config.class) {
                continue;
            }
            if (!Modifier.isPublic(method.getModifiers())) {
                continue;
            }
            StatusTags.Config cfg = (StatusTags.Config) method.invoke(job);
            if (cfg == null) {
                continue;
            }
            cfg = JSON.parseObject(JSON.toJSONString(cfg), StatusTags.Config.class);
            job.data().resTagsConfigs.add(cfg);
        }
        // Callbacks run last, when params and tag configs exist, under this class's lock.
        synchronized (JobFactory.class) {
            for (IOnJobCreate o : ON_JOB_CREATE) {
                o.on(job);
            }
        }
        return job;
    }

    static <T extends Job> T create(Class<T> cls) {
        JobConfig config = Reflector.Annotation.findFirst(cls, JobConfig.class);
        if (config != null) {
            return create(cls, new JobConfigData(config));
        }
        // Without the annotation the class cannot be built by type alone.
        throw new RuntimeException(String.format("`%s` should set @JobConfig or @GitlabCIConfig", cls));
    }

    static Job create(JobData data) {
        // Base Job, so jobType starts as "normal" until deserialize loads the record.
        Job job = new Job();
        job.deserialize(data);
        JSONArray in = job.data().fields.getJSONArray("in");
        if (in != null) {
            for (int i = 0; i < in.size(); i++) {
                String name = in.getString(i);
                // Params are built directly, not through initParam, so parent and registration are
                // set by hand here.
                ParamIn<Object> param = new ParamIn<>(Object.class, name, job.data().in);
                param.parent = job;
                job.in.map.put(name, param);
            }
        }
        JSONArray out = job.data().fields.getJSONArray("out");
        if (out != null) {
            for (int i = 0; i < out.size(); i++) {
                String name = out.getString(i);
                ParamOut<Object> param = new ParamOut<>(Object.class, name, job.data().out);
                param.parent = job;
                job.out.map.put(name, param);
            }
        }
        JSONArray list = job.data().fields.getJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String name = list.getString(i);
                ParamInList<Object> param = new ParamInList<>(Object.class, name, job.data().list);
                param.parent = job;
                job.list.map.put(name, param);
            }
        }
        return job;
    }
}
