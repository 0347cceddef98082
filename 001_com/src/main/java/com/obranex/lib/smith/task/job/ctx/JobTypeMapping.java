/*
 * Holds a registry between Job subclasses and type strings, each paired with its config data, plus
 * a per-class disable flag. Jobs are registered by class, either with explicit config or from the
 * class's @JobConfig annotation; later lookups by class or type return the same Bind.
 * getConsumeConfigs combines both maps to list the configs of enabled job types whose resource-tag
 * capability matches the caller, and create turns incoming JobData into a Job through the type
 * map.
 */
package com.obranex.lib.smith.task.job.ctx;

import com.obranex.lib.smith.task.job.Job;
import com.obranex.lib.smith.task.job.a.JobConfig;
import com.obranex.lib.smith.task.job.d.JobConfigData;
import com.obranex.lib.smith.task.job.d.JobConsumeConfig;
import com.obranex.lib.smith.task.job.d.JobData;
import com.obranex.lib.smith.utils.Reflector;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobTypeMapping {
    private static final Logger log = LoggerFactory.getLogger("JobTypeMapping");

    /**
     * Links one Job class to its config and records once, when it is built, whether the class
     * exposes a resource-tag config.
     */
    public static class Bind {
        public final Class<? extends Job> cls;
        public final JobConfigData config;
        public final boolean hasResTags;

        private Bind(Class<? extends Job> cls, JobConfigData config) {
            this.cls = cls;
            this.config = config;
            this.hasResTags = isContainsResTags(cls);
        }

        /**
         * True if the class has a public field of type StatusTags.Config or a public method
         * returning that type, among the fields and methods found by Reflector.
         */
        private static boolean isContainsResTags(Class<?> cls) {
            for (Field field : Reflector.Field.findAll(cls)) {
                if (field.getType() == StatusTags.Config.class &&
                        Modifier.isPublic(field.getModifiers()))
                    return true;
            }

            for (Method method : Reflector.Method.findAll(cls)) {
                if (method.getReturnType() == StatusTags.Config.class &&
                        Modifier.isPublic(method.getModifiers()))
                    return true;
            }

            return false;
        }
    }

    /**
     * class2bind and type2bind are guarded by this object's monitor, and disableMap by its own
     * lock; getConsumeConfigs takes this object's monitor before disableMap, and no method here
     * takes them in the other order.
     */
    private final Map<Class<? extends Job>, Bind> class2bind = new LinkedHashMap<>();
    private final Map<String, Bind> type2bind = new LinkedHashMap<>();
    private final Map<Class<? extends Job>, Boolean> disableMap = new LinkedHashMap<>();

    public void setTypeDisable(Class<? extends Job> cls, Boolean disable) {
        synchronized (disableMap) {
            disableMap.put(cls, disable);
        }
    }

    public List<Class<? extends Job>> getJobDisabled() {
        List<Class<? extends Job>> r = new ArrayList<>();
        synchronized (disableMap) {
            for (Map.Entry<Class<? extends Job>, Boolean> e : disableMap.entrySet()) {
                // Classes set to false stay in the map but are left out; only those set to TRUE
                // are returned.
                if(e.getValue().equals(Boolean.TRUE))
                    r.add(e.getKey());
            }
        }
        return r;
    }

    public synchronized void register(Class<? extends Job> cls, JobConfigData config) {
        log.info("register: `{}` -> `{}`", config.type, cls);

        Bind old = class2bind.get(cls);
        // The assert runs only when assertions are enabled; re-registering a class replaces its
        // Bind in both maps.
        assert old == null || config.type.equals(old.config.type);

        Bind bind = new Bind(cls, config);
        class2bind.put(cls, bind);
        // A second class registered with the same type takes over that type for get(String) and
        // create, while both classes stay in class2bind.
        type2bind.put(config.type, bind);
    }

    public void register(Class<? extends Job> cls) {
        JobConfig config = Reflector.Annotation.findFirst(cls, JobConfig.class);
        // A class without @JobConfig is refused with an exception, and nothing is registered.
        if(config == null) {
            String s = String.format("Job %s should config by @%s", cls, JobConfig.class.getSimpleName());
            throw new RuntimeException(s);
        }
        register(cls, new JobConfigData(config));
    }

    public synchronized Bind get(Class<? extends Job> cls) {
        return class2bind.get(cls);
    }

    public synchronized Bind get(String type) {
        return type2bind.get(type);
    }

    public synchronized Set<JobConsumeConfig> getConsumeConfigs(boolean withResTags) {
        return new HashSet<JobConsumeConfig>(){{
            synchronized (disableMap) {
                for (Bind bind : class2bind.values()) {
                    // 过滤禁用的和非相同资源池限制的
                    if(!disableMap.getOrDefault(bind.cls, false) &&
                            bind.hasResTags == withResTags) {
                        add(new JobConsumeConfig(bind.config));
                    }
                }
            }
        }};
    }

    /**
     * The data's type must have been registered; Job.create receives the class bound to that type.
     */
    public Job create(JobData data) {
        return Job.create(get(data.type).cls, data);
    }
}
