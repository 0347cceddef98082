/*
 * Packs a node's type and payload into one 32-bit BaseInfo: the top three bits hold the
 * FastBinJsonType value, and the low 29 bits hold a pool index, a boolean bit or, for objects and
 * arrays, a content offset divided by four.
 */
package com.obranex.lib.smith.json.fast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FastBinJsonMask {
    private static final Logger log = LoggerFactory.getLogger( FastBinJsonMask.class );
    public static final long TYPE_BIT_SIZE = 3;
    public static final long VALUE_BIT_SIZE = 29;

    /**
     * Bit 28, inside the payload, marks an index into the global pool; getGlobalPoolIndex clears
     * only that bit.
     */
    public static final long POOL_GLOBAL_TYPE = 0x10000000L;
    public static final long POOL_GLOBAL_CONTENT = ~POOL_GLOBAL_TYPE;

    /**
     * Covers bits 29 to 31, i.e. the TYPE_BIT_SIZE bits above the VALUE_BIT_SIZE payload.
     */
    public static final long VALUE_TYPE = 0xE0000000L;
    public static final long VALUE_CONTENT = ~VALUE_TYPE;

    public static final long ALIGN_4_BYTE_MOVE_BIT = 2;
    public static final long ALIGN_4_BYTE = (~((long) 0x3));

    // type mask
    public static final long NULL_TYPE = FastBinJsonType.NULL.value << VALUE_BIT_SIZE;
    public static final long BOOL_TYPE = FastBinJsonType.BOOL.value << VALUE_BIT_SIZE;
    public static final long STRING_TYPE = FastBinJsonType.STRING.value << VALUE_BIT_SIZE;
    public static final long NUMBER_TYPE = FastBinJsonType.FLOAT.value << VALUE_BIT_SIZE;
    public static final long INTEGER_TYPE = FastBinJsonType.INTEGER.value << VALUE_BIT_SIZE;
    public static final long OBJECT_TYPE = FastBinJsonType.OBJECT.value << VALUE_BIT_SIZE;
    public static final long ARRAY_TYPE = FastBinJsonType.ARRAY.value << VALUE_BIT_SIZE;

    public static boolean isPoolGlobalType(long InIndex){
        return (InIndex & POOL_GLOBAL_TYPE) != 0;
    }

    public static long getGlobalPoolIndex(long InIndex){
        return InIndex & POOL_GLOBAL_CONTENT;
    }

    public static long toGlobalPoolIndex(long InBase){
        return InBase | POOL_GLOBAL_TYPE;
    }

    /**
     * The offset must be a multiple of 4, and storing it shifted right by two lets 29 bits address
     * offsets below 2^31, e.g. 40 is stored as 10 and getOffsetFromBaseInfo returns 10 << 2 = 40.
     */
    public static long toObjectBaseInfo(long InBase){
        assert ((InBase >> ALIGN_4_BYTE_MOVE_BIT) << ALIGN_4_BYTE_MOVE_BIT) == InBase;
        return (InBase >> ALIGN_4_BYTE_MOVE_BIT) | OBJECT_TYPE;
    }

    public static long toArrayBaseInfo(long InBase){
        assert ((InBase >> ALIGN_4_BYTE_MOVE_BIT) << ALIGN_4_BYTE_MOVE_BIT) == InBase;
        return (InBase >> ALIGN_4_BYTE_MOVE_BIT) | ARRAY_TYPE;
    }

    /**
     * These OR the type in without masking, so the input must already fit in the low 29 bits.
     */
    public static long toStringBaseInfo(long InBase){
        return InBase | STRING_TYPE;
    }

    public static long toNumberBaseInfo(long InBase){
        return InBase | NUMBER_TYPE;
    }

    public static long toIntegerBaseInfo(long InBase){
        return InBase | INTEGER_TYPE;
    }

    public static long toBoolBaseInfo(long InBase){
        return InBase | BOOL_TYPE;
    }

    /**
     * Clears bits 29 to 31, leaving the payload with any global-pool bit still set.
     */
    public static long getPureBaseInfo(long InBase){
        return InBase & VALUE_CONTENT;
    }

    public static long getOffsetFromBaseInfo(long InBase){
        return FastBinJsonMask.getPureBaseInfo(InBase) << FastBinJsonMask.ALIGN_4_BYTE_MOVE_BIT;
    }
}
