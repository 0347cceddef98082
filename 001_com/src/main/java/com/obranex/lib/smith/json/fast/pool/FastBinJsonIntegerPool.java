/*
 * Base for integer pools that reports type "integer" and widens every key to long before lookup or
 * collection. As a result, Integer and Long inputs of equal value share one entry.
 */
package com.obranex.lib.smith.json.fast.pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FastBinJsonIntegerPool<T extends Number> extends FastBinJsonPool<Number> {
    private static final Logger log = LoggerFactory.getLogger(FastBinJsonIntegerPool.class);

    @Override
    public String getType() {
        return "integer";
    }

    @Override
    public long getIndex(Number InKey) {
        return super.getIndex(InKey.longValue());
    }

    @Override
    public long collect(Number InValue) {
        return super.collect(InValue.longValue());
    }
}
