/*
 * Static gateway to Job's package-private param registries: exposes them, links an input to a
 * resolver job's output from a ParamRoadmap, sorts lists, and logs how each input of a job graph
 * is resolved.
 */
package com.obranex.lib.smith.task.job;

import com.obranex.lib.smith.utils.Debug;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobProxy {
    private static final Logger log = LoggerFactory.getLogger("JobProxy");

    public static JobParams<ParamIn<?>> getIn(Job job) {
        return job.in;
    }

    public static JobParams<ParamInList<?>> getList(Job job) {
        return job.list;
    }

    public static JobParams<ParamOut<?>> getOut(Job job) {
        return job.out;
    }

    public static void setO(ParamOut<?> dst, ParamOut<?> src) {
        dst.setO(src.get());
    }

    /**
     * The output is looked up by roadmap.resolverFieldName on resolverJob; "in" resolves a scalar
     * input by name, "list" adds a resolver at roadmap.index, and any other type does nothing.
     */
    public static void resolveInput(Job job, ParamRoadmap roadmap, Job resolverJob) {
        ParamOut<?> resolver = resolverJob.out.get(roadmap.resolverFieldName);
        if (roadmap.type.equals("in")) {
            job.in.get(roadmap.name).resolveByAny(resolver);
        } else if (roadmap.type.equals("list")) {
            ParamInList<?> pList = job.list.get(roadmap.name);
            pList.addResolver(resolver, roadmap.index);
        }
    }

    public static void sortList(Job job) {
        for (ParamInList<?> list : job.list.map.values()) {
            list.sort();
        }
    }

    /**
     * Logs one of three cases, checked in order: linked resolver, direct value, or unresolved.
     */
    private static void showResolver(ParamIn<?> in) {
        ParamOut<?> resolver = in.getResolver();
        String myInfo = String.format("[%s](%s)", in.getParent().data().id, in.getMetaDesc());
        if (resolver != null) {
            String dstInfo = String.format("[%s](%s)", resolver.getParent().data().id, resolver.getMetaDesc());
            log.info("{} resolver is {}}", myInfo, dstInfo);
        } else if (in.get() != null) {
            log.info("{} has value {}", myInfo, in.get());
        } else {
            log.info("{} not resolve yet", myInfo);
        }
    }

    public static void showResolver(Job job) {
        // Logs identity addresses and the serialized record, then calls the job's debug hook
        // before its inputs.
        log.info("job {} list {} {}", Debug.address(job), Debug.address(job.data().list), job.serialize());
        job.debug();
        for (ParamIn<?> in : job.in.map.values()) {
            showResolver(in);
        }
        for (ParamInList<?> list : job.list.map.values()) {
            for (ParamIn<?> in : list.raw()) {
                showResolver(in);
            }
        }
    }

    public static void debugResolver(Job root) {
        // A null root only logs; otherwise each reachable job is printed with a blank stdout line
        // between jobs.
        if (root == null) {
            log.info("debug resolver with null root");
            return;
        }
        for (Job job : root.visitor()) {
            showResolver(job);
            System.out.println();
        }
    }
}
