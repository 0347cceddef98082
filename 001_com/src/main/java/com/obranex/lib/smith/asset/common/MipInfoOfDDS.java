/*
 * Splits a texture size into a mip base and a multiplier and caches one entry per size in a static
 * map. get() builds and stores an entry on first request under the class lock. findValidUp()
 * probes upward from a size until an entry is valid, caching each probe.
 */
package com.obranex.lib.smith.asset.common;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MipInfoOfDDS {

    public final int size;
    public final boolean valid;
    public final int baseMipMaxSize;
    public final int multiFactor;

    public MipInfoOfDDS(final int size, final boolean valid, final int baseMipMaxSize, final int multiFactor) {
        this.size = size;
        this.valid = valid;
        this.baseMipMaxSize = baseMipMaxSize;
        this.multiFactor = multiFactor;
    }


    /**
     * Halves the base down to 1 and scales each level by the multiplier; base 8 with multiplier 12
     * yields 96, 48, 24, 12.
     */
    public List<Integer> generate() {
        List<Integer> result = new LinkedList<>();
        int mipMax = baseMipMaxSize;
        while (mipMax > 1) {
            result.add(mipMax * multiFactor);
            mipMax >>= 1;
        }
        result.add(multiFactor); /*min1x1*/
        return result;
    }


    // Prime factors of a number
    private static List<Integer> primeFactors(int N) {
        List<Integer> factorList = new LinkedList<>();
        int num = N;

        // The bound is rechecked against the shrinking num, and any remainder above 1 is appended
        // as one entry.
        for (int i = 2; i < Math.sqrt(num); i++) {
            while (num % i == 0) {
                factorList.add(i);
                num /= i;
            }
        }
        if (num > 1) {
            factorList.add(num);
        }
        return factorList;
    }



    private static final Map<Integer, MipInfoOfDDS> table = new HashMap<>();

    private static void create(final int size) {
        if (size % 4 != 0) {
            table.put(size, new MipInfoOfDDS(size, false, 1, 1));
        } else {
            List<Integer> factors = primeFactors(size);
            int factorFor2s4 = 1; // 注意 2*2*2*2*2 的形式
            int factorForRemain2s = 1;
            int factorForOthers = 1;

            for (Integer f : factors) {
                if (f == 2) {
                    // The first two 2s go to the multiplier and later 2s build the base; 96 gives
                    // multiplier 4·3=12 and base 8.
                    if (factorFor2s4 < 4)
                        factorFor2s4 *= f;
                    else factorForRemain2s *= f;
                } else {
                    factorForOthers *= f;
                }
            }

            int baseMaxMipSize = factorForRemain2s;
            int multiFactor = factorForOthers * factorFor2s4;
            boolean valid = true;
            // Size 148 gives multiplier 4·37=148, so it is invalid.
            if (multiFactor > 128) {
                valid = false;
            }
            assert (size == multiFactor * baseMaxMipSize);
            MipInfoOfDDS mipInfo = new MipInfoOfDDS(size, valid, baseMaxMipSize, multiFactor);
            table.put(size, mipInfo);
        }
    }

    public synchronized static MipInfoOfDDS get(int size/*shall given the max(w, h)*/) {
        if (false == table.containsKey(size)) create(size);
        return table.get(size);
    }


    /**
     * Starting at 130, sizes up to 135 are invalid, and 136 returns base 2 with multiplier 68.
     */
    public static MipInfoOfDDS findValidUp(int baseSize) {
        int testSize = baseSize;
        while (true) {
            MipInfoOfDDS mipInfo = MipInfoOfDDS.get(testSize);
            if (mipInfo.valid) {
                return mipInfo;
            }
            testSize ++;
        }
    }

}
