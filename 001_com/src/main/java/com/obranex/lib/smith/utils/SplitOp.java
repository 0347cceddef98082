/*
 * Cuts a list into consecutive chunks of size elements, the last one shorter: 5 items with size 2
 * give ranges [0,2), [2,4), [4,5). Chunks are subList views; the Set overload first copies the set
 * into a list in iteration order.
 */
package com.obranex.lib.smith.utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SplitOp {

    public static <T> List<List<T>> handle(Set<T> set, int size) {
        return handle(new ArrayList<>(set), size);
    }

    public static <T> List<List<T>> handle(List<T> list, int size) {
        int listSize = list.size();
        List<List<T>> result = new LinkedList<>();
        int p = 0;
        for (; p < list.size();) {
            int from = p;
            int to = Math.min(p + size, listSize);
            result.add(list.subList(from, to));
            p += size;
        }

        return result;
    }
}
