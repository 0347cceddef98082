package com.obranex.lib.smith.log.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StringUtil {

    /**
     * True for a non-empty string of ASCII digits only; null, "", "-1" and "1.5" are not numeric.
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        // There is no length limit: "99999999999" passes, but it is too large for
        // Integer.parseInt.
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * The throwable's stack trace as printed by printStackTrace.
     */
    public static String throwable2String(Throwable e) {
        StringWriter writer = new StringWriter();
        // Closing the PrintWriter flushes it before the writer is read. Causes are included, as
        // printStackTrace prints them.
        try (PrintWriter printWriter = new PrintWriter(writer)) {
            e.printStackTrace(printWriter);
        }
        return writer.toString();
    }
}
