/*
 * Maps the type code kept in a base info's high bits to a JSON value kind, with INVALID for codes
 * that have no kind.
 */
package com.obranex.lib.smith.json.fast;

import java.util.HashMap;
import java.util.Map;

public enum FastBinJsonType {
    NULL(0x0),
    BOOL(0x1),
    STRING(0x2),
    FLOAT(0x3),
    INTEGER(0x4),
    ARRAY(0x6),
    OBJECT(0x7),
    INVALID(500);
    
    public final long value;
    private static final Map<Long, FastBinJsonType> map = new HashMap<>();
    
    static {
        for (FastBinJsonType value : FastBinJsonType.values())
            map.put(value.value, value);
    }
    
    FastBinJsonType(long value) {
        this.value = value;
    }

    /**
     * <h3><e>Query type with baseInfo</e></h3>
     * @param info base info
     * @return json type
     */
    public static FastBinJsonType fromBaseInfo(long info) {
        // Drop the value bits; for example code 0x6 gives ARRAY, while 0x5, which has no constant,
        // falls through to INVALID.
        long v = (info >> FastBinJsonMask.VALUE_BIT_SIZE);
        if (map.containsKey(v))
            return map.get(v);
        return INVALID;
    }
}
