package com.obranex.lib.smith.utils;

/**
 * 一些简单文本操作
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class TextUtils {

    private static final String HTTP = "http";
    private static final String HTTP_TAG = "](" + HTTP + "://";

    private static String parse(String child) {
        int index = child.indexOf(HTTP_TAG);
        if (index < 0) return child;
        return child.substring(1, index);
    }

    public static String removeHref(String s) {
        int p = 0;
        StringBuilder builder = new StringBuilder(s.length());
        int index;
        int end;
        for (; (index = s.indexOf(HTTP_TAG, p)) != -1; p = end) {
            int begin = s.lastIndexOf('[', index);
            end = s.indexOf(")", index) + 1;
            if (end == 0) break;
            // If no '[' lies at or after p, the span is copied unchanged.
            if (p <= begin) {
                builder.append(s, p, begin);
                builder.append(parse(s.substring(begin, end)));
            } else {
                builder.append(s, p, end);
            }
        }

        builder.append(s.substring(p));

        return builder.toString();
    }

}
