package com.obranex.lib.smith.json.note;

import java.util.List;
import java.util.Map;

public class Note {
    public final Object value;
    public final int type;

    public Note(Object obj) {
        this.value = obj;
        this.type = obj == null ? 0 : obj instanceof Map ? 5 : obj instanceof List ? 4 : (obj.getClass().isArray() ? 4 : obj instanceof String ? 3 : obj instanceof Number ? 2 : obj instanceof Boolean ? 1 : -1);
        if (this.type == -1) {
            throw new RuntimeException("invalid type of " + obj.getClass());
        }
    }

    public Map<String, Object> getObject() {
        if (this.type == 5) {
            return (Map<String, Object>) this.value;
        }
        return null;
    }

    public List<Object> getArray() {
        if (this.type == 4) {
            return (List<Object>) this.value;
        }
        return null;
    }
}
