/*
 * Records where a linked input takes its value from: the kind ("in" or "list"), the parameter
 * name, the list index, and the resolver's job id and field name. getKey joins kind, name and
 * index with colons, for example "list:items:2". For an "in" record the index stays null, so its
 * key ends in ":null".
 */
package com.obranex.lib.smith.task.job;

public class ParamRoadmap {
    public String type;
    public String name;
    public String index;
    public String resolverJobId;
    public String resolverFieldName;

    public String getKey() {
        return String.format("%s:%s:%s", type, name, index);
    }

    /**
     * String.valueOf on a null resolverJobId stores the text "null", not null.
     */
    public ParamRoadmap(String type, String name, int index, Long resolverJobId, String resolverFieldName) {
        this.type = type;
        this.name = name;
        this.index = String.valueOf(index);
        this.resolverJobId = String.valueOf(resolverJobId);
        this.resolverFieldName = resolverFieldName;
    }

    public ParamRoadmap(ParamIn<?> param, ParamOut<?> resolver) {
        this.type = "in";
        this.name = param.meta.name;
        this.resolverJobId = resolver.parent.data().id;
        this.resolverFieldName = resolver.meta.name;
    }

    public ParamRoadmap(ParamInList<?> list, ParamIn<?> param, ParamOut<?> resolver) {
        this.type = "list";
        this.name = list.meta.name;
        this.index = param.meta.name;
        this.resolverJobId = resolver.parent.data().id;
        this.resolverFieldName = resolver.meta.name;
    }
}
