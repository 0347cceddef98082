/*
 * Wraps a decoded or caller-supplied value and classifies it into a NoteType once, at
 * construction. The typed getters return the value cast only when the stored type matches, and
 * null otherwise.
 */
package com.obranex.lib.smith.json.note;

import java.util.List;
import java.util.Map;

public class Note {
    public final Object value;
    public final int type;

    public Note(Object obj) {
        this.value = obj;
        // Maps become Obj, lists and Java arrays both become Arr, and numbers become Num; any
        // other class is Invalid and rejected below.
        this.type = obj == null ? NoteType.Null : obj instanceof Map ? NoteType.Obj : obj instanceof List ? NoteType.Arr : (obj.getClass().isArray() ? NoteType.Arr : obj instanceof String ? NoteType.Str : obj instanceof Number ? NoteType.Num : obj instanceof Boolean ? NoteType.Bool : NoteType.Invalid);
        if (this.type == NoteType.Invalid) {
            throw new RuntimeException("invalid type of " + obj.getClass());
        }
    }

    public Map<String, Object> getObject() {
        if (this.type == NoteType.Obj) {
            return (Map<String, Object>) this.value;
        }
        return null;
    }

    public List<Object> getArray() {
        if (this.type == NoteType.Arr) {
            return (List<Object>) this.value;
        }
        return null;
    }
}
