/*
 * Base for floating-point pools that reports type "number" and normalises every key before lookup
 * or collection. It prints the double, trims runs of six 9s or 0s after the point, and parses the
 * result back. makeDoubleBetter keeps the original value whenever the result moves by more than
 * 0.01.
 */
package com.obranex.lib.smith.json.fast.pool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FastBinJsonNumberPool<T extends Number> extends FastBinJsonPool<Number> {
    private static final Logger log = LoggerFactory.getLogger(FastBinJsonNumberPool.class);

    @Override
    public String getType() {
        return "number";
    }

    protected abstract Number makeNumberBetter(Number value);
    
     protected static double  makeDoubleBetter(double value){
        final double v = Double.parseDouble(makeNumberBetter0(value));
        if (Math.abs(value - v) > 0.01) {
            log.error("make number better failed {} -> {}", value, v);
            return value;
        } else {
            return v;
        }
    }

    // Trims long runs of 9s or 0s after the decimal point left by floating point error
    private static String makeNumberBetter0(final double value) {
        final String s = String.valueOf(value);
        // Scientific forms such as 1.0E-7 are returned unchanged.
        if(s.contains("E")) {
            return s;
        }

        if (s.contains(".")) {
            final int spot = s.indexOf(".");
            // indexOf finds the first run, so the character before a run of nines after the point
            // is never a 9, and incrementing it cannot carry.
            final int nineBegin = s.indexOf("999999");
            final int zeroBegin = s.indexOf("000000");

            if (nineBegin > spot) {
                final char[] chars = s.substring(0, nineBegin).toCharArray();
                // Nines right after the point round the integer part away from zero:
                // -2.9999999999999996 parses "-2" and returns -3.0.
                if (chars[nineBegin - 1] == '.') {
                    double d = Double.parseDouble(new String(chars, 0, nineBegin - 1));
                    if (value > 0) {
                        return String.valueOf(d + 1.0);
                    } else {
                        return String.valueOf(d - 1.0);
                    }
                } else {
                    // For example, 0.7999999999999999 keeps "0.7" and bumps it to "0.8".
                    chars[nineBegin - 1]++;
                    return new String(chars);
                }
            }
            if (zeroBegin > spot) {
                final char[] chars = s.substring(0, zeroBegin).toCharArray();
                // For example, 0.30000000000000004 keeps "0.3" and appends "0", giving "0.30".
                return new String(chars) + "0";
            }
        }

        return s;
    }

    @Override
    public long getIndex(Number InKey) {
        return super.getIndex(makeNumberBetter(InKey.doubleValue()));
    }

    @Override
    public long collect(Number InValue) {
        return super.collect(makeNumberBetter(InValue.doubleValue()));
    }
}
